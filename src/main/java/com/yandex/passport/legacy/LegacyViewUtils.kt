package com.yandex.passport.legacy

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

/** View helpers of the older screens. */
object LegacyViewUtils {
    /** Whether a hardware keyboard is there, so the on-screen one is not to be brought up. */
    @JvmStatic
    fun shouldSuppressKeyboard(context: Context): Boolean =
        context.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS

    /** Shows [text] in [view], or hides the view when there is none. */
    @JvmStatic
    fun setTextOrGone(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun bindLabel(view: TextView, text: CharSequence?) = setTextOrGone(view, text)

    /** Shows [text] in [view], or the string [defaultText] when there is none. */
    @JvmStatic
    fun setTextOrDefault(view: TextView, text: CharSequence?, @StringRes defaultText: Int) {
        if (text.isNullOrEmpty()) view.setText(defaultText) else view.text = text
    }

    /** [dp] density-independent pixels in this screen's pixels. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** [login] with the middle of its name (before any `@`) hidden: `a***e@mail.ru`. */
    @JvmStatic
    fun maskLogin(login: String?): String {
        val name = login.orEmpty().substringBefore('@')
        return if (name.length < 3) login.orEmpty() else name.first() + "*".repeat(name.length - 2) + login!!.substring(name.length - 1)
    }

    fun isLaidOut(view: View): Boolean = view.isLaidOut

    /** The drawable [theme] names by [attr], or [fallback] where it names none. */
    @JvmStatic
    fun getThemedDrawable(context: Context, theme: Resources.Theme, @AttrRes attr: Int, @DrawableRes fallback: Int): Drawable? {
        val value = TypedValue()
        val id = if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else fallback
        return AppCompatResources.getDrawable(context, id)
    }
}
