package com.yandex.passport.internal.ui.util

import android.view.View
import android.widget.CheckBox
import com.yandex.passport.internal.flags.FlagResolver

/** The registration pages' box to unsubscribe from the mailing. */
internal object MailingCheckboxHelper {
    /** Shows [checkBox], checked when the user unsubscribed before ([isChecked]). */
    @Suppress("UNUSED_PARAMETER")
    fun bind(flags: FlagResolver, checkBox: CheckBox, isChecked: Boolean = false) {
        checkBox.visibility = View.VISIBLE
        checkBox.isChecked = isChecked
    }
}
