/*
 * Streams screen on/off broadcasts to a Flutter event channel through a new ScreenStateEventSink
 * for each subscription, which forwards each onScreenStateChanged value to the sink. The receiver
 * field holds whatever receiver is registered, and null means none is.
 */
package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.flutter.plugin.common.EventChannel

internal class ScreenStateHandler(private val context: Context) : EventChannel.StreamHandler {
    private var receiver: BroadcastReceiver? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // A repeated onListen first unregisters the previous receiver, so the older sink stops
        // getting events.
        receiver?.let { context.unregisterReceiver(it) }

        val newReceiver = ScreenStateEventSink(events)

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // RECEIVER_NOT_EXPORTED exists from API 33.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(newReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(newReceiver, intentFilter)
        }
        receiver = newReceiver
    }

    override fun onCancel(arguments: Any?) {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    private class ScreenStateEventSink(private val events: EventChannel.EventSink) : ScreenStateReceiver() {

        override fun onScreenStateChanged(isOn: Boolean) {
            events.success(isOn)
        }
    }
}
