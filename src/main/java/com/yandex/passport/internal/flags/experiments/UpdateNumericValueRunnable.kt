/*
 * Fills the dialog's numeric_value field with the flag's value truncated to Int, so 3.7 becomes
 * "3"; it does nothing if the field is absent and throws if the value is not a Number.
 */
package com.yandex.passport.internal.flags.experiments

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.yandex.passport.R

internal class UpdateNumericValueRunnable(private val dialog: AlertDialog, private val flag: ExperimentsInternalTestActivity.FlagWithValue<*, *>) : Runnable {
    override fun run() {
        val value = dialog
            .findViewById<TextInputEditText>(R.id.numeric_value)
        value?.setText((flag.value as Number).toInt().toString())
    }

}
