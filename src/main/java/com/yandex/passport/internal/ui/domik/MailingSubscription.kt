package com.yandex.passport.internal.ui.domik

import android.view.View
import android.widget.CheckBox

/** What the user chose about the mailing on registering (nothing when the choice was not shown). */
enum class MailingSubscription {
    NOT_SHOWN, SUBSCRIBED, UNSUBSCRIBED;

    companion object {
        /** The choice on the "unsubscribe from the mailing" checkbox [checkBox], if it is shown. */
        fun fromCheckBox(checkBox: CheckBox) = when {
            checkBox.visibility != View.VISIBLE -> NOT_SHOWN
            checkBox.isChecked -> UNSUBSCRIBED
            else -> SUBSCRIBED
        }
    }
}
