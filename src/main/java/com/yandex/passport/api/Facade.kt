package com.yandex.passport.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.yandex.passport.internal.Environment
import kotlinx.parcelize.Parcelize

/** The app's client credentials, kept as given (encrypted). */
public data class Credentials(val encryptedId: String, val encryptedSecret: String)

/** An account's uid in an environment. */
@Parcelize
public data class Uid(val environment: Environment, val value: Long) : Parcelable, java.io.Serializable {
    /** The uid as extras of an intent ([from] reads them). */
    public fun toBundle(): Bundle = Bundle().apply {
        putString(KEY_ENVIRONMENT, environment.name)
        putLong(KEY_VALUE, value)
    }

    public companion object {
        private const val KEY_ENVIRONMENT = "passport-uid-environment"
        private const val KEY_VALUE = "passport-uid"

        /** The uid [bundle] holds. */
        public fun from(bundle: Bundle): Uid =
            Uid(Environment.valueOf(checkNotNull(bundle.getString(KEY_ENVIRONMENT)) { "no uid in $bundle" }), bundle.getLong(KEY_VALUE))
    }
}

/** An OAuth token. */
public interface PassportToken {
    public val value: String
}

/** Properties of the login screen: the accounts it offers, whether it takes a login, the logins it suggests. */
public data class LoginProperties(
    val filter: Filter = Filter.FilterBuilder.createBuilder().build(),
    val loginEnabled: Boolean = true,
    val loginHints: List<String>? = null,
)

/** Properties of an authorization URL: the account, where to return, the domain, analytics. */
public data class AuthorizationUrlProperties(val uid: Uid, val returnUrl: String, val tld: String, val analyticsParams: Map<String, String> = emptyMap())

/** Properties of the bind-phone screen: the account to bind a phone to. */
public data class BindPhoneProperties(val uid: Uid)

/** The SDK's API. */
public interface PassportApi {
    /** The token of an account for other client credentials. */
    public fun getToken(uid: Uid, credentials: Credentials): PassportToken

    /** Drops a token. */
    public fun dropToken(token: String)

    /** The token of an account. */
    public fun getToken(uid: Uid): PassportToken

    public fun getAuthorizationUrl(properties: AuthorizationUrlProperties): String

    public fun createLoginIntent(context: Context, properties: LoginProperties): Intent

    public fun createBindPhoneIntent(context: Context, properties: BindPhoneProperties): Intent
}
