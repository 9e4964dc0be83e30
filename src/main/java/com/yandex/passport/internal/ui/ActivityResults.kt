package com.yandex.passport.internal.ui

import android.app.Activity
import com.yandex.passport.api.PassportActivityResult

/** Finishes with [result] (from any thread: on the main one). */
fun Activity.finishWithResult(result: PassportActivityResult) = runOnUiThread {
    setResult(result.resultCode(), result.intent)
    finish()
}
