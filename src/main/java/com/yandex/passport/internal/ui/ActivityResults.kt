package com.yandex.passport.internal.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.yandex.passport.api.PassportActivityResult

/** Finishes with [result] (from any thread: on the main one). */
fun Activity.finishWithResult(result: PassportActivityResult) = runOnUiThread {
    setResult(result.resultCode(), result.intent)
    finish()
}

object ActivityResults {
    fun finishWith(activity: Activity, result: PassportActivityResult) = activity.finishWithResult(result)

    fun send(activity: Activity, result: PassportActivityResult) = activity.finishWithResult(result)
}

typealias ResultSender = ActivityResults

/** The builder of a dialog asking whether to go on. */
typealias RestartAction = AlertDialog.Builder
