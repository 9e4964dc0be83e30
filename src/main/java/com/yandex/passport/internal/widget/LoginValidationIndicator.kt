package com.yandex.passport.internal.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/** A mark beside a login being chosen: grey while it is checked, green when it may be taken, red when not, none when unknown. */
class LoginValidationIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    init {
        showIndeterminate()
    }

    fun showProgress() = show(Color.GRAY)

    fun showValid() = show(0xFF2E7D32.toInt())

    fun showInvalid() = show(0xFFC62828.toInt())

    fun showIndeterminate() {
        visibility = INVISIBLE
    }

    private fun show(color: Int) {
        setBackgroundColor(color)
        visibility = VISIBLE
    }
}
