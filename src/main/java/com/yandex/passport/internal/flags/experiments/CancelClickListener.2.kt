package com.yandex.passport.internal.flags.experiments

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

private class CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Throws when dialog is null or is not an AlertDialog.
        dialog as AlertDialog
        dialog.cancel()
    }
}
