package com.yandex.passport.internal.ui.social.gimap

/** Signing in with an outside mailbox failed. */
open class ExtAuthFailedException(message: String?) : Exception(message)
