/*
 * Dialog button handler that sets the shown flag's override to null under its IntFlag key, closes
 * the dialog, then refreshes the activity.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.yandex.passport.internal.flags.IntFlag

internal class ApplyOverrideClickListener(
    private val activity: ExperimentsInternalTestActivity,
    private val flag: ExperimentsInternalTestActivity.FlagWithValue<*, *>
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        // Throws if the interface is null or not an AlertDialog; a flag that is not an IntFlag
        // also throws at the key lookup.
        val dialog = dialogInterface as AlertDialog
        activity.experimentsOverrides.setOverride((flag.flag as IntFlag).key, null)
        dialog.dismiss()
        activity.refresh()
    }
}
