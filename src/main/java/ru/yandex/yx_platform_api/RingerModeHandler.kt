/*
 * Streams ringer-mode changes to a Flutter event channel. onListen wraps the sink in a listener,
 * attaches it to one reusable receiver and registers that receiver for RINGER_MODE_CHANGED_ACTION.
 * onCancel detaches the listener and unregisters the receiver. Each broadcast sends the current
 * AudioManager ringer mode as an Int.
 */
package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import io.flutter.plugin.common.EventChannel

internal class RingerModeHandler(private val context: Context) : EventChannel.StreamHandler {
    private val receiver = RingerModeReceiver()

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        receiver.setListener(RingerModeEventSink(events))

        // RECEIVER_NOT_EXPORTED exists from API 33; older releases use the overload without flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION))
        }
    }

    override fun onCancel(arguments: Any?) {
        receiver.setListener(null)
        context.unregisterReceiver(receiver)
    }

    private class RingerModeEventSink(
        private val events: EventChannel.EventSink,
    ) : RingerModeReceiver.RingerModeListener {

        override fun onRingerModeChanged(mode: Int) {
            events.success(mode)
        }
    }

    private class RingerModeReceiver : BroadcastReceiver() {
        private var listener: RingerModeListener? = null

        fun setListener(listener: RingerModeListener?) {
            this.listener = listener
        }

        override fun onReceive(context: Context, intent: Intent) {
            // The mode is read from AudioManager when the broadcast is delivered, not from the
            // intent, so the value sent is RINGER_MODE_SILENT, RINGER_MODE_VIBRATE or
            // RINGER_MODE_NORMAL as the system reports it.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val ringerMode = audioManager.ringerMode
            listener?.onRingerModeChanged(ringerMode)
        }

        interface RingerModeListener {
            fun onRingerModeChanged(mode: Int)
        }
    }
}
