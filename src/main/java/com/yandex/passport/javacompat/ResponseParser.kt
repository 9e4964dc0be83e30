package com.yandex.passport.javacompat

import com.yandex.passport.internal.entities.UserInfo
import kotlinx.serialization.SerializationException
import time.TimeValue

object ResponseParser {
    /**
     * Java-facing wrappers: retrievalTimeSeconds is wrapped in a TimeValue before parsing, and parse
     * failures surface as SerializationException.
     */
    @JvmStatic
    @Throws(SerializationException::class)
    fun parseBody(body: String, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parse(body, TimeValue(seconds = retrievalTimeSeconds))

    @JvmStatic
    @Throws(SerializationException::class)
    fun parseBodyWithETag(body: String, eTag: String?, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parseWithETag(body, eTag, TimeValue(seconds = retrievalTimeSeconds))
}
