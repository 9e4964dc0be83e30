/*
 * Streams airplane-mode changes to a Flutter event channel. onListen wraps the channel sink in a
 * listener, attaches it to one broadcast receiver and registers that receiver for
 * ACTION_AIRPLANE_MODE_CHANGED, and onCancel detaches the listener and unregisters the receiver.
 * Each broadcast becomes one Boolean event, and no value is sent when a subscription starts.
 */
package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import io.flutter.plugin.common.EventChannel

internal class AirplaneModeHandler(private val context: Context) : EventChannel.StreamHandler {
    /**
     * One receiver is reused across listen/cancel cycles, and only its listener is swapped each
     * time.
     */
    private val receiver = AirplaneModeReceiver()

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        receiver.setListener(AirplaneModeEventSink(events))

        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU); older releases take the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED))
        }
    }

    override fun onCancel(arguments: Any?) {
        receiver.setListener(null)
        context.unregisterReceiver(receiver)
    }

    private class AirplaneModeEventSink(
        private val events: EventChannel.EventSink,
    ) : AirplaneModeReceiver.StateListener {

        override fun onAirplaneModeChanged(enabled: Boolean) {
            events.success(enabled)
        }
    }

    private class AirplaneModeReceiver : BroadcastReceiver() {
        private var listener: StateListener? = null

        fun setListener(listener: StateListener?) {
            this.listener = listener
        }

        override fun onReceive(context: Context, intent: Intent) {
            // A missing "state" extra reads as false, so Flutter sees airplane mode as off.
            val isAirplaneModeOn = intent.getBooleanExtra("state", false)
            listener?.onAirplaneModeChanged(isAirplaneModeOn)
        }

        interface StateListener {
            fun onAirplaneModeChanged(enabled: Boolean)
        }
    }
}
