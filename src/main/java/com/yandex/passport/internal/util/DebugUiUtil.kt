package com.yandex.passport.internal.util

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.View

/** What a user can tell support of the SDK here: the app and the device. */
class DebugInfoUtil(private val context: Context) {
    fun getDebugInfo(): String =
        "${context.packageName} ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}\n${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.SDK_INT}"
}

/** A long press on a view shows the debug info. */
class DebugUiUtil(private val debugInfoUtil: DebugInfoUtil) {
    private var view: View? = null

    fun bind(view: View) {
        this.view = view
        view.setOnLongClickListener {
            AlertDialog.Builder(it.context).setMessage(debugInfoUtil.getDebugInfo()).setPositiveButton(android.R.string.ok, null).show()
            true
        }
    }

    fun unbind() {
        view?.setOnLongClickListener(null)
        view = null
    }
}
