/*
 * Handles the dialog's reset button: it clears the flag's override, closes the dialog and redraws
 * the activity's list.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.yandex.passport.internal.flags.ExperimentFlag

internal class ResetOverrideClickListener(
    private val activity: ExperimentsInternalTestActivity,
    private val flagWithValue: ExperimentsInternalTestActivity.FlagWithValue<ExperimentFlag, String?>,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog as AlertDialog
        activity.experimentsOverrides.setOverride(flagWithValue.flag.key, null)
        dialog.dismiss()
        // The refresh comes after the override change so that the list shows the new state.
        activity.refresh()
    }
}
