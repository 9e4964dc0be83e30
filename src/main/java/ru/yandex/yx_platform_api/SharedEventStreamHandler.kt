package ru.yandex.yx_platform_api

internal class SharedEventStreamHandler : dg.c_2.d_2 {
    override fun onListen(arguments: Any?, sink: dg.c_2.b_2?) {
        eventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    companion object {
        /**
         * Held in the companion, so all instances share one sink and the last onListen wins.
         */
        private var eventSink: dg.c_2.b_2? = null
    }
}
