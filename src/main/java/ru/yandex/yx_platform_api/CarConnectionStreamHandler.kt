package ru.yandex.yx_platform_api

import android.content.Context

/**
 * Forwards car connection events to the event sink as maps.
 */
internal class CarConnectionStreamHandler(applicationContext: Context) : dg.c_2.d_2, CarConnectionListener {
    private val carConnection = CarConnectionManager(applicationContext)
    private var eventSink: dg.c_2.b_2? = null

    override fun onEvent(event: ConnectionEvent) {
        // Events that arrive while no sink is set are dropped.
        eventSink?.success(event.toMap())
    }

    override fun onListen(arguments: Any?, events: dg.c_2.b_2) {
        // Starts the query before the sink is set; its result comes back asynchronously.
        carConnection.startListening(this)
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        carConnection.stopListening(this)
        eventSink = null
    }
}
