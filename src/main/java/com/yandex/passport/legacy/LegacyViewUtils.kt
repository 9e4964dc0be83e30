package com.yandex.passport.legacy

import android.view.View
import android.widget.TextView

object LegacyViewUtils {
    /** Shows [text] in [view], or hides the view when there is none. */
    fun bindLabel(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun isLaidOut(view: View): Boolean = view.isLaidOut
}
