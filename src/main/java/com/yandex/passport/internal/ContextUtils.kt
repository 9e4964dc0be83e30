package com.yandex.passport.internal

import android.content.Context
import android.provider.Settings

/** The application context, for what the SDK reads from it. */
class ContextUtils(val context: Context) {
    fun getDeviceId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
