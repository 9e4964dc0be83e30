package com.yandex.passport.api

/** The mail service an outside mailbox's account is of (its provider code). */
public object PassportAccountProvider {
    /** A mailbox on a server of its own, reached over IMAP and SMTP. */
    public const val OTHER: String = "other"
}
