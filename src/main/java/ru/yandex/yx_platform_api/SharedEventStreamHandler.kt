/*
 * Keeps the current event sink in the companion object, so all instances share one slot. The
 * latest onListen replaces the sink and any onCancel clears it.
 */
package ru.yandex.yx_platform_api

import io.flutter.plugin.common.EventChannel

internal class SharedEventStreamHandler : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    companion object {
        private var eventSink: EventChannel.EventSink? = null
    }
}
