/*
 * Restarts the app's launcher activity from any Context. It returns false when the package has no
 * launch intent or startActivity throws, and true otherwise.
 */
package ru.yandex.yx_platform_api

import android.app.Activity
import android.content.Context
import android.content.Intent

internal fun Context.relaunchApp(): Boolean {
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName) ?: return false
    val relaunchIntent = Intent().apply {
        component = launchIntent.component
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (this@relaunchApp !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    return try {
        startActivity(relaunchIntent)
        true
    } catch (_: Exception) {
        false
    }
}
