package com.yandex.passport.legacy

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

object LegacyViewUtils {
    /** The drawable [theme] names by [attr], or [fallback] where it names none. */
    @JvmStatic
    fun getThemedDrawable(context: Context, theme: Resources.Theme, @AttrRes attr: Int, @DrawableRes fallback: Int): Drawable? {
        val value = TypedValue()
        val id = if (theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else fallback
        return AppCompatResources.getDrawable(context, id)
    }
}
