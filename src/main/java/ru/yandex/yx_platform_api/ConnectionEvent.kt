/*
 * Car connection events as two data classes. toMap builds the channel payload, and its "event" key
 * tells Flutter which kind of event arrived.
 */
package ru.yandex.yx_platform_api

internal abstract class ConnectionEvent {
    data class ConnectionState(val state: Int) : ConnectionEvent() {
        override fun toMap(): Map<String, Any> = mapOf("event" to "connectionState", "state" to state)
    }

    data class MissingState(val reason: String) : ConnectionEvent() {
        override fun toMap(): Map<String, Any> = mapOf("event" to "missingState", "reason" to reason)
    }

    abstract fun toMap(): Map<String, Any>
}
