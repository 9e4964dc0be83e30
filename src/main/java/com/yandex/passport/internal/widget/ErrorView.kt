package com.yandex.passport.internal.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A line that shows an error message ([showError]) until [hide]; hidden at first. */
open class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        visibility = GONE
    }

    open fun showError(message: String) {
        text = message
        visibility = VISIBLE
    }

    open fun hide() {
        visibility = GONE
    }
}
