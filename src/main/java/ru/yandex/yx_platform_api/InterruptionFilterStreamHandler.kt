/*
 * Streams the device's notification interruption filter to a Flutter event channel. onListen wraps
 * the sink in a FilterForwardingListener, attaches it to one nested receiver kept for the
 * handler's lifetime, and registers that receiver for the filter-changed broadcast. On each
 * broadcast the receiver reads the current filter from NotificationManager and passes it to the
 * listener. onCancel detaches the listener and unregisters the receiver, so onListen and onCancel
 * are expected to alternate.
 */
package ru.yandex.yx_platform_api

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class InterruptionFilterStreamHandler(private val context: Context) : StreamHandler {

    /**
     * Broadcast receiver for interruption filter changes.
     */
    class InterruptionFilterReceiver : BroadcastReceiver() {

        /**
         * Interface for filter change listener.
         */
        interface FilterChangeListener {
            fun onFilterChanged(filter: Int)
        }

        /**
         * Null while no stream is active; broadcasts that arrive then are read but not forwarded.
         */
        private var listener: FilterChangeListener? = null

        fun setListener(listener: FilterChangeListener?) {
            this.listener = listener
        }

        override fun onReceive(context: Context, intent: Intent) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Read from the system at delivery time, so the value reflects the state then rather
            // than anything carried in the intent.
            val currentFilter = notificationManager.currentInterruptionFilter
            listener?.onFilterChanged(currentFilter)
        }
    }

    /**
     * The same instance is reused across listen and cancel cycles, so one object is registered and
     * unregistered each time.
     */
    private val receiver = InterruptionFilterReceiver()

    override fun onCancel(arguments: Any?) {
        // The listener is cleared before unregistering, so nothing more reaches the old sink.
        receiver.setListener(null)
        context.unregisterReceiver(receiver)
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onListen(arguments: Any?, events: EventSink) {
        receiver.setListener(FilterForwardingListener(events))

        // From API 33 the flag marks the receiver as not exported to other apps, while system
        // broadcasts like this one still reach it; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                receiver,
                IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                receiver,
                IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
            )
        }
    }
}
