package com.yandex.passport.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public typealias Environment = com.yandex.passport.internal.Environment
public typealias LogLevel = com.yandex.passport.logging.LogLevel
public typealias Credentials = w_2
public typealias Uid = u0_2
public typealias f0_2 = LoginProperties

/** The app's client credentials, kept as given (encrypted). */
public data class w_2(val encryptedId: String, val encryptedSecret: String) {
    public companion object r0 {
        public fun a(encryptedId: String, encryptedSecret: String): w_2 = w_2(encryptedId, encryptedSecret)
    }
}

/** An account's uid in an environment. */
@Parcelize
public data class u0_2(val environment: Environment, val value: Long) : Parcelable, java.io.Serializable {
    /** The uid as extras of an intent ([from] reads them). */
    public fun toBundle(): Bundle = Bundle().apply {
        putString(KEY_ENVIRONMENT, environment.name)
        putLong(KEY_VALUE, value)
    }

    public companion object v0 {
        private const val KEY_ENVIRONMENT = "passport-uid-environment"
        private const val KEY_VALUE = "passport-uid"

        public fun a(environment: Environment, value: Long): u0_2 = u0_2(environment, value)

        /** The uid [bundle] holds. */
        public fun from(bundle: Bundle): u0_2 =
            u0_2(Environment.valueOf(checkNotNull(bundle.getString(KEY_ENVIRONMENT)) { "no uid in $bundle" }), bundle.getLong(KEY_VALUE))
    }
}

/** An OAuth token. */
public interface s0_2 {
    public val value: String
}

/** Properties of the login screen: the accounts it offers, whether it takes a login, the logins it suggests. */
public data class LoginProperties(
    val filter: Filter = Filter.FilterBuilder.createBuilder().build(),
    val loginEnabled: Boolean = true,
    val loginHints: List<String>? = null,
)

/** Properties of an authorization URL: the account, where to return, the domain, analytics. */
public data class t_2(val uid: Uid, val returnUrl: String, val tld: String, val analyticsParams: Map<String, String> = emptyMap())

/** Properties of the bind-phone screen: the account to bind a phone to. */
public data class v_2(val uid: Uid)

/** The SDK's API. */
public interface p_2 {
    /** The token of an account for other client credentials. */
    public fun b(uid: Uid, credentials: Credentials): s0_2

    /** Drops a token. */
    public fun c(token: String)

    /** The token of an account. */
    public fun h(uid: Uid): s0_2

    public fun getAuthorizationUrl(properties: t_2): String

    public fun createLoginIntent(context: Context, properties: LoginProperties): Intent

    public fun createBindPhoneIntent(context: Context, properties: v_2): Intent
}
