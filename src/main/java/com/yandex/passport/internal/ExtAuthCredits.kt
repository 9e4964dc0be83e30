package com.yandex.passport.internal

/** A mailbox on an outside mail service and its IMAP and SMTP servers, to sign in with. */
class ExtAuthCredits(
    val email: String,
    val imapLogin: String,
    val imapPassword: String,
    val imapHost: String,
    val imapPort: String,
    val imapSsl: Boolean,
    val smtpLogin: String,
    val smtpPassword: String,
    val smtpHost: String,
    val smtpPort: String,
    val smtpSsl: Boolean,
)
