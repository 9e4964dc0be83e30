package com.yandex.passport.javacompat

import com.yandex.passport.internal.entities.UserInfo
import h3.u
import kotlinx.serialization.SerializationException

object ResponseParser {
    /**
     * Java-facing wrappers: retrievalTimeSeconds is wrapped in u before parsing, and parse
     * failures surface as SerializationException.
     */
    @JvmStatic
    @Throws(SerializationException::class)
    fun parseBody(body: String, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parse(body, u(seconds = retrievalTimeSeconds))

    @JvmStatic
    @Throws(SerializationException::class)
    fun parseBodyWithETag(body: String, eTag: String?, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parseWithETag(body, eTag, u(seconds = retrievalTimeSeconds))
}
