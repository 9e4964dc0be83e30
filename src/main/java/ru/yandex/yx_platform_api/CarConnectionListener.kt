/*
 * Callback that receives each car connection event from CarConnectionManager's query handler.
 */
package ru.yandex.yx_platform_api

internal interface CarConnectionListener{
    fun onEvent(event: ConnectionEvent)
}
