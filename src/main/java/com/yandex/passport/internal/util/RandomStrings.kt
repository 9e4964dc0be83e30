package com.yandex.passport.internal.util

import com.yandex.passport.legacy.Sha256Base64
import java.security.SecureRandom

/** Random strings no one can guess (PKCE code verifiers, one-time tokens). */
object RandomStrings {
    private val random = SecureRandom()

    /** 32 random bytes as 43 URL-safe characters. */
    @JvmStatic
    fun generate(): String = Sha256Base64.toBase64(ByteArray(32).also(random::nextBytes))
}
