package com.yandex.passport.internal.ui.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.WindowManager
import android.widget.EditText
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Keeps the screen out of screenshots while the page with [field] (a password) is in front. */
class ScreenshotDisabler(private val field: EditText) : DefaultLifecycleObserver {
    private val window get() = generateSequence(field.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first().window

    override fun onResume(owner: LifecycleOwner) = window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

    override fun onPause(owner: LifecycleOwner) = window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
}
