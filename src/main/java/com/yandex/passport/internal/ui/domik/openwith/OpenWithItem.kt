package com.yandex.passport.internal.ui.domik.openwith

import android.content.Intent
import android.content.pm.PackageManager

/** A mail app to open a sent message with: [label] names it, [intent] opens it. */
data class OpenWithItem(val label: CharSequence, val intent: Intent) {
    companion object {
        private fun mailIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL)

        /** The mail apps installed. */
        fun list(packageManager: PackageManager): List<OpenWithItem> = packageManager.queryIntentActivities(mailIntent(), 0).map {
            OpenWithItem(it.loadLabel(packageManager), mailIntent().setClassName(it.activityInfo.packageName, it.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
