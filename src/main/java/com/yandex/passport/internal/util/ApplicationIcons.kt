package com.yandex.passport.internal.util

import android.content.Context
import android.graphics.drawable.Drawable

/** The icon of the application the SDK runs in. */
object ApplicationIcons {
    fun getIcon(context: Context): Drawable = context.packageManager.getApplicationIcon(context.applicationInfo)
}
