package com.yandex.passport.javacompat

import com.yandex.passport.internal.entities.UserInfo
import fi.i_2
import h3.u

object ResponseParser {
    /**
     * Java-facing wrappers: retrievalTimeSeconds is wrapped in u before parsing, and parse
     * failures surface as i_2.
     */
    @JvmStatic
    @Throws(i_2::class)
    fun parseBody(body: String, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parse(body, u(seconds = retrievalTimeSeconds))

    @JvmStatic
    @Throws(i_2::class)
    fun parseBodyWithETag(body: String, eTag: String?, retrievalTimeSeconds: Int): UserInfo =
        UserInfo.parseWithETag(body, eTag, u(seconds = retrievalTimeSeconds))
}
