package com.yandex.passport.internal.ui.authsdk

import android.os.Bundle
import androidx.core.os.bundleOf
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment

/**
 * What an application asks: the [scopes] for its [clientId], issued as a "code" or a "token"
 * ([responseType]); for the account [uid] if it names one, which the user may not change when
 * [disallowAccountChange]. Who asks ([callerAppId], [callerFingerprint]) the screen tells.
 * [toBundle] and [from] use the extras an application starts the screen with.
 */
internal data class AuthSdkProperties(
    val clientId: String,
    val scopes: List<String>,
    val responseType: String = "token",
    val uid: Uid? = null,
    val disallowAccountChange: Boolean = false,
    val turboAppIdentifier: String? = null,
    val callerAppId: String? = null,
    val callerFingerprint: String? = null,
) {
    fun toBundle(): Bundle = bundleOf(
        KEY_CLIENT_ID to clientId, KEY_SCOPES to ArrayList(scopes), KEY_RESPONSE_TYPE to responseType, KEY_UID to uid?.value,
        KEY_DISALLOW_ACCOUNT_CHANGE to disallowAccountChange, KEY_TURBO_APP_IDENTIFIER to turboAppIdentifier,
        KEY_CALLER_APP_ID to callerAppId, KEY_CALLER_FINGERPRINT to callerFingerprint,
    )

    companion object {
        private const val KEY_CLIENT_ID = "com.yandex.auth.CLIENT_ID"
        private const val KEY_SCOPES = "com.yandex.auth.SCOPES"
        private const val KEY_RESPONSE_TYPE = "com.yandex.auth.RESPONSE_TYPE"
        private const val KEY_UID = "com.yandex.auth.UID"
        private const val KEY_DISALLOW_ACCOUNT_CHANGE = "com.yandex.auth.DISALLOW_ACCOUNT_CHANGE"
        private const val KEY_TURBO_APP_IDENTIFIER = "com.yandex.auth.TURBO_APP_IDENTIFIER"
        private const val KEY_CALLER_APP_ID = "com.yandex.auth.CALLER_APP_ID"
        private const val KEY_CALLER_FINGERPRINT = "com.yandex.auth.CALLER_FINGERPRINT"

        fun from(bundle: Bundle) = AuthSdkProperties(
            requireNotNull(bundle.getString(KEY_CLIENT_ID)) { "no client id" }, bundle.getStringArrayList(KEY_SCOPES).orEmpty(),
            bundle.getString(KEY_RESPONSE_TYPE) ?: "token", bundle.getLong(KEY_UID).takeIf { it != 0L }?.let { Uid(Environment.PRODUCTION, it) },
            bundle.getBoolean(KEY_DISALLOW_ACCOUNT_CHANGE), bundle.getString(KEY_TURBO_APP_IDENTIFIER),
            bundle.getString(KEY_CALLER_APP_ID), bundle.getString(KEY_CALLER_FINGERPRINT),
        )
    }
}
