package com.yandex.passport.internal.ui

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The SDK's dialogs. */
object DialogFactory {
    /** A spinner over the screen while work runs; the user cannot dismiss it. */
    @JvmStatic
    fun createLoadingDialog(context: Context): Dialog = Dialog(context).apply {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
