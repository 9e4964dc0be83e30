/*
 * Carries the auth-SDK screen's outcome back to the calling application, either as Bundle extras
 * or through a Parcel. writeToParcel and createFromParcel must agree on the field order: access
 * token, token type, expiry, code, then uid.
 */
package com.yandex.passport.internal.ui.authsdk

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.response.LoginSdkResult

/** What the screen gives the application: the [token] (or code) issued for the account [uid]; nothing when the user closed it. */
internal class AuthSdkResult(val token: LoginSdkResult?, val uid: Uid?) : Parcelable {
    /** The result's extras: `access_token`, `token_type`, `expires_in` or `code`; and `uid`. */
    fun toBundle(): Bundle = bundleOf(
        "access_token" to token?.accessToken, "token_type" to token?.tokenType, "expires_in" to token?.accessToken?.let { token.expiresIn },
        "code" to token?.code, "uid" to uid?.value,
    ).apply { keySet().toList().forEach { if (get(it) == null) remove(it) } }

    override fun describeContents() = 0

    /**
     * A missing token or uid is written as nulls and zeros, with expiresIn also written as 0; the
     * reader relies on that to tell "nothing" from a value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token?.accessToken)
        dest.writeString(token?.tokenType)
        dest.writeLong(token?.expiresIn ?: 0)
        dest.writeString(token?.code)
        dest.writeLong(uid?.value ?: 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthSdkResult> = object : Parcelable.Creator<AuthSdkResult> {
            override fun createFromParcel(source: Parcel): AuthSdkResult {
                val (accessToken, tokenType, expiresIn) = Triple(source.readString(), source.readString(), source.readLong())
                val code = source.readString()
                // An access token wins over a code, so with both present only the token is
                // rebuilt; tokenType!! throws if an access token was written without its type.
                val token = when {
                    accessToken != null -> LoginSdkResult(accessToken, tokenType!!, expiresIn)
                    code != null -> LoginSdkResult(code)
                    else -> null
                }
                // The uid is read last, as it was written; 0 means no account, and any other value
                // is rebuilt in the production environment.
                return AuthSdkResult(token, source.readLong().takeIf { it != 0L }?.let { Uid(Environment.PRODUCTION, it) })
            }

            override fun newArray(size: Int) = arrayOfNulls<AuthSdkResult>(size)
        }
    }
}
