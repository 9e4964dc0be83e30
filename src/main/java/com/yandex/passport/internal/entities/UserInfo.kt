package com.yandex.passport.internal.entities

import fi.i_2
import h3.u
import org.json.JSONException
import org.json.JSONObject

/** What the backend tells about an account: the JSON [body] it came in, its [eTag] and when it came. */
class UserInfo(
    val alias: Int,
    val isChild: Boolean = false,
    val hasPlus: Boolean = false,
    val isPlusUser: Boolean = false,
    val body: String = "",
    val eTag: String? = null,
    val retrievalTime: u = u(0),
    val uid: Long = 0,
    val login: String? = null,
    val authToken: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val isAvatarEmpty: Boolean = true,
) {
    companion object {
        /** Parse failures surface as [i_2]. */
        fun parseWithETag(body: String, eTag: String?, retrievalTime: u?): UserInfo = try {
            val json = JSONObject(body)
            UserInfo(
                json.getInt("primary_alias_type"), json.optBoolean("is_child"), json.optBoolean("has_plus"),
                json.optBoolean("is_plus_user"), body, eTag, retrievalTime ?: u(0), json.optLong("uid"),
                json.optString("login").ifEmpty { null }, json.optString("auth_token").ifEmpty { null },
                json.optString("display_name").ifEmpty { null }, json.optString("avatar_url").ifEmpty { null }, json.optBoolean("is_avatar_empty", true),
            )
        } catch (e: JSONException) {
            throw i_2(e.message)
        }

        fun parse(body: String, retrievalTime: u): UserInfo = parseWithETag(body, null, retrievalTime)

        fun fromJson(body: String, eTag: String?): UserInfo = parseWithETag(body, eTag, null)

        /** No body: only when it was retrieved and its eTag, to renew a stored info with. */
        fun createMeta(retrievalTime: u, eTag: String?): UserInfo = UserInfo(0, eTag = eTag, retrievalTime = retrievalTime)

        /** The info in [body], retrieved as [meta] tells. */
        fun fromBody(body: String, meta: UserInfo): UserInfo = parseWithETag(body, meta.eTag, meta.retrievalTime)
    }
}
