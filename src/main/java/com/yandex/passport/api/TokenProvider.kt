/*
 * Returns a token for a sender id; Java callers must handle IOException.
 */
package com.yandex.passport.api

import java.io.IOException

public interface TokenProvider {
    @Throws(IOException::class)
    public fun getToken(senderId: String): String
}
