package com.yandex.passport.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings
import com.yandex.passport.common.ui.lang.UiLanguage

/** The application context, for what the SDK reads from it. */
class ContextUtils(val context: Context) {
    fun getDeviceId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** The language the app's screens are shown in. */
    fun getUiLanguage(): UiLanguage = UiLanguage(context.resources.configuration.locales[0].language)

    val language: String get() = getUiLanguage().language

    /** This process's name: from the framework, or before API 28 from the running process with our pid. */
    fun getProcessName(): String = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.first { it.pid == Process.myPid() }.processName
}
