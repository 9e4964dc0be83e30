/*
 * Forwards each interruption filter value reported by the receiver, unchanged, to the Flutter
 * event sink as an integer.
 */
package ru.yandex.yx_platform_api

import io.flutter.plugin.common.EventChannel.EventSink

class FilterForwardingListener(private val events: EventSink) :
    InterruptionFilterStreamHandler.InterruptionFilterReceiver.FilterChangeListener {

    override fun onFilterChanged(filter: Int) {
        events.success(filter)
    }
}
