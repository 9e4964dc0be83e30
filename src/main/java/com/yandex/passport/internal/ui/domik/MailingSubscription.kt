package com.yandex.passport.internal.ui.domik

import android.view.View
import android.widget.CheckBox

/** What the user chose about the mailing on registering (nothing when the choice was not shown). */
enum class MailingSubscription {
    NOT_SHOWN, SUBSCRIBED, UNSUBSCRIBED;

    companion object {
        /** The choice the unsubscribe box [checkBox] shows. */
        fun fromCheckBox(checkBox: CheckBox) = when {
            checkBox.visibility != View.VISIBLE -> NOT_SHOWN
            checkBox.isChecked -> UNSUBSCRIBED
            else -> SUBSCRIBED
        }
    }
}
