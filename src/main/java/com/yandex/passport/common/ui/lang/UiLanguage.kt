package com.yandex.passport.common.ui.lang

/** The language of the SDK's screens (an ISO 639 code). */
data class UiLanguage(val language: String)
