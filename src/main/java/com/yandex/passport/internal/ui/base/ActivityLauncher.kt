package com.yandex.passport.internal.ui.base

import android.content.Context
import android.content.Intent

/** An activity a screen's model asks its screen to start for a result, under [requestCode]. */
class ActivityLauncher(private val intentFactory: IntentFactory, val requestCode: Int) {
    fun createIntent(context: Context): Intent = intentFactory.createIntent(context)

    /** Makes the intent; Java's may throw. */
    fun interface IntentFactory {
        @Throws(Exception::class)
        fun createIntent(context: Context): Intent
    }
}
