package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Streams screen on and off as booleans; at most one receiver is registered at a time.
 */
internal class ScreenStateHandler(applicationContext: Context) : dg.c_2.d_2 {
    private val context = applicationContext
    private var receiver: BroadcastReceiver? = null

    override fun onListen(arguments: Any?, events: dg.c_2.b_2) {
        // A repeated onListen unregisters the earlier receiver so the old sink stops getting
        // events.
        receiver?.let { context.unregisterReceiver(it) }

        val newReceiver = ScreenStateEventSink(events)

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(newReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(newReceiver, intentFilter)
        }
        // Stored only after registration returns.
        receiver = newReceiver
    }

    override fun onCancel(arguments: Any?) {
        // Does nothing when no receiver is registered.
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    private class ScreenStateEventSink(private val events: dg.c_2.b_2) : RouteAction() {

        override fun onScreenStateChanged(isOn: Boolean) {
            events.success(isOn)
        }
    }
}
