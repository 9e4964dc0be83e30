package com.yandex.passport.internal.ui.base

import android.content.Context
import android.content.Intent

/** An activity a screen's model asks its screen to start for a result, under [requestCode]. */
class ActivityLauncher(private val intentFactory: (Context) -> Intent, val requestCode: Int) {
    fun createIntent(context: Context): Intent = intentFactory(context)
}
