/*
 * Handles the dialog's save button: it stores the text of the string_value field as the flag's
 * override, closes the dialog and redraws the activity's list.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.yandex.passport.R
import com.yandex.passport.internal.flags.ExperimentFlag

internal class SaveOverrideClickListener(
    private val activity: ExperimentsInternalTestActivity,
    private val flagWithValue: ExperimentsInternalTestActivity.FlagWithValue<ExperimentFlag, String?>,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog as AlertDialog
        val edit: TextInputEditText? = dialog.findViewById(R.id.string_value)
        activity.experimentsOverrides.setOverride(
            flagWithValue.flag.key,
            edit?.text.toString(),
        )
        dialog.dismiss()
        activity.refresh()
    }
}
