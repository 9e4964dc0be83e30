package com.yandex.passport.internal.ui.social.gimap

/** How a mailbox's provider is signed in to: a mail service of its own sign-in (by the mail domains it serves), or IMAP/SMTP ([OTHER]). */
enum class LoginType(private vararg val domains: String) {
    GOOGLE("gmail.com", "googlemail.com"),
    MAILRU("mail.ru", "inbox.ru", "list.ru", "bk.ru"),
    OUTLOOK("outlook.com", "hotmail.com", "live.com"),
    YAHOO("yahoo.com"),
    RAMBLER("rambler.ru"),
    OTHER;

    companion object {
        @JvmStatic
        fun fromString(value: String): LoginType = entries.find { it.name.equals(value, ignoreCase = true) } ?: OTHER

        /** The service known to serve the mail [domain], or null: the backend is asked. */
        @JvmStatic
        fun fromDomain(domain: String): LoginType? = entries.find { domain.lowercase() in it.domains }
    }
}
