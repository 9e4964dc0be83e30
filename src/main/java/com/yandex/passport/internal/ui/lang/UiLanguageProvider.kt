package com.yandex.passport.internal.ui.lang

import com.yandex.passport.common.ui.lang.UiLanguage
import java.util.Locale

/** The screens' language, from the configured locale. */
class UiLanguageProvider(private val locale: Locale) {
    val uiLanguage: UiLanguage get() = UiLanguage(locale.language)
}
