/*
 * Dialog button handler that reads the numeric_value field, stores it as the flag's override
 * through the IntFlag serializer, closes the dialog and refreshes the activity.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText
import com.yandex.passport.R
import com.yandex.passport.internal.flags.IntFlag

internal class ConfirmNumericClickListener(
    private val activity: ExperimentsInternalTestActivity,
    private val flag: ExperimentsInternalTestActivity.FlagWithValue<*, *>
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        val dialog = dialogInterface as AlertDialog
        val value = dialog
            .findViewById<TextInputEditText>(R.id.numeric_value)
        // A missing field gives the string "null", so parsing yields null, as do empty,
        // non-numeric or out-of-Int-range text: "42" becomes 42, while "4x" and "3000000000"
        // become null.
        val intValue = value?.text.toString().toIntOrNull()
        activity.experimentsOverrides.setOverride((flag.flag as IntFlag).key, (flag.flag as IntFlag).serializeValue(intValue))
        dialog.dismiss()
        activity.refresh()
    }
}
