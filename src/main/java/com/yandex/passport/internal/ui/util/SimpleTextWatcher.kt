package com.yandex.passport.internal.ui.util

import android.text.Editable
import android.text.TextWatcher

/** A watcher told of each change of a field's text, after it is made. */
class SimpleTextWatcher(private val afterChanged: (Editable) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) = afterChanged(s)
}
