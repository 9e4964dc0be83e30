/*
 * Turns location-mode broadcasts into on/off callbacks for subclasses. onReceive ignores other
 * actions and works out whether location is enabled. It calls onLocationEnabledChanged only when
 * that value differs from the last one seen, so repeated broadcasts with the same state are
 * dropped.
 */
package ru.yandex.yx_platform_api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import androidx.core.location.LocationManagerCompat

/**
 * Base broadcast receiver for Location Mode changes.
 */
internal abstract class LocationModeReceiverBase(applicationContext: Context) :
    BroadcastReceiver() {

    /**
     * Created on first use and only needed below API 30, where the state is queried instead of
     * read from the intent.
     */
    private val locationManager by lazy(LazyThreadSafetyMode.NONE) {
        applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Null until the first broadcast, so the first one always fires; broadcasts true, true, false
     * give calls for true and then false.
     */
    private var lastEnabled: Boolean? = null

    final override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != LocationManager.MODE_CHANGED_ACTION) {
            return
        }

        val enabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A missing extra counts as disabled.
            intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, false)
        } else {
            LocationManagerCompat.isLocationEnabled(locationManager)
        }

        if (enabled != lastEnabled) {
            lastEnabled = enabled
            onLocationEnabledChanged(enabled)
        }
    }

    /**
     * Called when Location is toggled.
     */
    abstract fun onLocationEnabledChanged(enabled: Boolean)
}
