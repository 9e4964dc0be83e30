/*
 * Bridges car connection events to a Flutter event channel. While a sink is set, each
 * ConnectionEvent is sent as its toMap() map; events that arrive while no sink is set are dropped.
 */
package ru.yandex.yx_platform_api

import android.content.Context
import io.flutter.plugin.common.EventChannel

internal class CarConnectionStreamHandler(applicationContext: Context) : EventChannel.StreamHandler, CarConnectionListener {
    private val carConnection = CarConnectionManager(applicationContext)
    private var eventSink: EventChannel.EventSink? = null

    override fun onEvent(event: ConnectionEvent) {
        eventSink?.success(event.toMap())
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        carConnection.startListening(this)
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        carConnection.stopListening(this)
        eventSink = null
    }
}
