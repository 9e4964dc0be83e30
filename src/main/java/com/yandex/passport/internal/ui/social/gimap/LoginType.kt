package com.yandex.passport.internal.ui.social.gimap

/** How a mailbox's provider is signed in to. */
enum class LoginType {
    OTHER;

    companion object {
        @JvmStatic
        fun fromString(value: String): LoginType = entries.find { it.name.equals(value, ignoreCase = true) } ?: OTHER
    }
}
