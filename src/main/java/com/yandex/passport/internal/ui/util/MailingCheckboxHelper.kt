package com.yandex.passport.internal.ui.util

import android.view.View
import android.widget.CheckBox
import com.yandex.passport.internal.flags.FlagResolver

/** Shows the "unsubscribe from the mailing" checkbox of a page, checked as [checked]. */
internal object MailingCheckboxHelper {
    fun bind(flags: FlagResolver, checkBox: CheckBox, checked: Boolean = false) {
        checkBox.visibility = View.VISIBLE
        checkBox.isChecked = checked
    }
}
