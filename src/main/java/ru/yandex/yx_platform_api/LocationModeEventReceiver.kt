/*
 * Sends each location on/off change detected by LocationModeReceiverBase to the Flutter event sink
 * as a boolean.
 */
package ru.yandex.yx_platform_api

import android.content.Context
import io.flutter.plugin.common.EventChannel.EventSink

internal class LocationModeEventReceiver(
    private val events: EventSink,
    applicationContext: Context
) : LocationModeReceiverBase(applicationContext) {
    override fun onLocationEnabledChanged(enabled: Boolean) {
        events.success(enabled)
    }
}
