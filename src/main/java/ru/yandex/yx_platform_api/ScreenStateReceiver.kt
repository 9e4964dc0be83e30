package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Base receiver for screen on/off broadcasts: SCREEN_ON gives true, SCREEN_OFF false; other actions
 * are ignored.
 */
internal abstract class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> onScreenStateChanged(true)
            Intent.ACTION_SCREEN_OFF -> onScreenStateChanged(false)
        }
    }

    abstract fun onScreenStateChanged(isOn: Boolean)
}
