package com.yandex.passport.internal.entities

/** How a registering phone number gets its code, as the backend names it: by a call (when none is named), or by SMS. */
object ConfirmMethod {
    const val BY_CALL = "by_call"
    const val BY_SMS = "by_sms"
}
