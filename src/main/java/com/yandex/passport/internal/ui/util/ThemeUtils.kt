/*
 * Maps a PassportTheme to the library's light or dark style resource.
 */
package com.yandex.passport.internal.ui.util

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StyleRes
import com.yandex.passport.R
import com.yandex.passport.api.PassportTheme

object ThemeUtils {
    /** The style of [theme]; following the system, the dark one in night mode. */
    @StyleRes
    fun resolveTheme(theme: PassportTheme, context: Context): Int = when (theme) {
        PassportTheme.LIGHT -> R.style.Passport_Theme_Light
        PassportTheme.DARK -> R.style.Passport_Theme_Dark
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO or an undefined night
        // mode both give the light style.
        PassportTheme.FOLLOW_SYSTEM ->
            if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) R.style.Passport_Theme_Dark
            else R.style.Passport_Theme_Light
    }
}
