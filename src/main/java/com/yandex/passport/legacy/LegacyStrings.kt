package com.yandex.passport.legacy

/** String helpers of the older screens. */
object LegacyStrings {
    /** [text] without the blanks around it. */
    @JvmStatic
    fun strip(text: String): String = text.trim()
}
