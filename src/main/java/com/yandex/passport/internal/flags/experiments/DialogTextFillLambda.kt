/*
 * Pre-fills an AlertDialog's string_value field with one flag's current value.
 */
package com.yandex.passport.internal.flags.experiments

import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.yandex.passport.R
import com.yandex.passport.internal.flags.ExperimentFlag

internal class DialogTextFillLambda(
    private val flagWithValue: ExperimentsInternalTestActivity.FlagWithValue<ExperimentFlag, String?>,
) : (AlertDialog) -> Unit {

    override fun invoke(dialog: AlertDialog) {
        // findViewById yields null when the dialog has no such view, and the setText call below is
        // then skipped.
        val edit: TextInputEditText? = dialog.findViewById(R.id.string_value)
        edit?.setText(flagWithValue.value)
    }
}
