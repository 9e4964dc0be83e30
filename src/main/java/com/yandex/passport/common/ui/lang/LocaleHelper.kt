package com.yandex.passport.common.ui.lang

import java.util.Locale

object LocaleHelper {
    fun toLanguageTag(locale: Locale): String = locale.toLanguageTag()
}

/** The locale the SDK asks the backend in. */
fun interface LocaleProvider {
    fun getLocale(): Locale
}
