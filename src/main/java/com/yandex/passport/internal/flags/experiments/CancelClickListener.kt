/*
 * Dialog button handler that cancels the AlertDialog, so any cancel listener runs before it is
 * dismissed.
 */
package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

internal class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        val dialog = dialogInterface as AlertDialog
        dialog.cancel()
    }
}
