/*
 * Streams location on/off changes to a Flutter event channel. onListen registers a new
 * LocationModeEventReceiver bound to the given sink for the mode-changed broadcast and keeps it in
 * a field. onCancel unregisters that receiver and clears the field. Each listen creates a fresh
 * receiver whose last-seen state starts empty, so the first broadcast after listening is always
 * forwarded.
 */
package ru.yandex.yx_platform_api

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler

class LocationModeStreamHandler(private val context: Context) : StreamHandler {
    /**
     * Non-null only while a receiver is registered, which lets onCancel and onListen unregister it
     * exactly when needed.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onCancel(arguments: Any?) {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onListen(arguments: Any?, events: EventSink) {
        // Unregister if already registered to avoid duplicates
        receiver?.let { context.unregisterReceiver(it) }

        // Register a new receiver to listen for location mode changes
        val locationModeReceiver = LocationModeEventReceiver(events, context)
        // From API 33 the receiver is registered as not exported; system broadcasts such as the
        // mode change still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                locationModeReceiver,
                IntentFilter(LocationManager.MODE_CHANGED_ACTION),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                locationModeReceiver,
                IntentFilter(LocationManager.MODE_CHANGED_ACTION)
            )
        }
        // Kept so that the next onListen or onCancel can unregister this receiver.
        receiver = locationModeReceiver
    }
}
