package com.yandex.passport.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerializationException
import org.json.JSONException
import org.json.JSONObject
import time.TimeValue

/** What the backend tells about an account: the JSON [body] it came in, its [eTag] and when it came. */
@Parcelize
class UserInfo(
    val alias: Int,
    val isChild: Boolean = false,
    val hasPlus: Boolean = false,
    val isPlusUser: Boolean = false,
    val body: String = "",
    val eTag: String? = null,
    val retrievalTime: TimeValue = TimeValue(0),
    val uid: Long = 0,
    val login: String? = null,
    val authToken: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val isAvatarEmpty: Boolean = true,
    val phone: String? = null,
    val isNativeToBrowserAllowed: Boolean = false,
) : Parcelable {
    /** The login the account signs in with when it has no other. */
    val defaultLogin: String? get() = login

    companion object {
        /** Parse failures surface as [SerializationException]. */
        fun parseWithETag(body: String, eTag: String?, retrievalTime: TimeValue?): UserInfo = try {
            val json = JSONObject(body)
            UserInfo(
                json.getInt("primary_alias_type"), json.optBoolean("is_child"), json.optBoolean("has_plus"),
                json.optBoolean("is_plus_user"), body, eTag, retrievalTime ?: TimeValue(0), json.optLong("uid"),
                json.optString("login").ifEmpty { null }, json.optString("auth_token").ifEmpty { null },
                json.optString("display_name").ifEmpty { null }, json.optString("avatar_url").ifEmpty { null }, json.optBoolean("is_avatar_empty", true),
                json.optString("phone").ifEmpty { null }, json.optBoolean("is_native_to_browser_allowed"),
            )
        } catch (e: JSONException) {
            throw SerializationException(e.message)
        }

        fun parse(body: String, retrievalTime: TimeValue): UserInfo = parseWithETag(body, null, retrievalTime)

        fun fromJson(body: String, eTag: String?): UserInfo = parseWithETag(body, eTag, null)

        /** No body: only when it was retrieved and its eTag, to renew a stored info with. */
        fun createMeta(retrievalTime: TimeValue, eTag: String?): UserInfo = UserInfo(0, eTag = eTag, retrievalTime = retrievalTime)

        /** The info in [body], retrieved as [meta] tells. */
        fun fromBody(body: String, meta: UserInfo): UserInfo = parseWithETag(body, meta.eTag, meta.retrievalTime)
    }
}
