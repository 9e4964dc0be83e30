package com.yandex.passport.internal.network.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.yandex.passport.api.SocialProvider
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.UserInfo

/** A signed-in account: its master token, what the backend tells about it, and a client token if one came. */
class BackendResponse(val masterToken: MasterToken, val userInfo: UserInfo, val clientToken: ClientToken?)

/** A track an account is signed in on, for a web page to sign in by; [host]: the pages' host, if the backend names one. */
class AuthUrlResult(val trackId: String, val host: String?)

/** A sign-in method of an account. */
enum class AuthMethod {
    PASSWORD, OTP, MAGIC_LINK;

    companion object {
        @JvmStatic
        fun fromString(code: String): AuthMethod? = entries.find { it.name.equals(code, ignoreCase = true) }
    }
}

/** The kind of account a sign-in is for, by name or by primary alias type. */
enum class AuthTrackType(private vararg val aliasTypes: Int) {
    PORTAL(1, 24), LITE(5), SOCIAL(6), PDD(7), PHONISH(10), MAILISH(12);

    companion object {
        @JvmStatic
        fun fromString(name: String?): AuthTrackType? = entries.find { it.name.equals(name, ignoreCase = true) }

        @JvmStatic
        fun fromAliasType(aliasType: Int): AuthTrackType? = entries.find { aliasType in it.aliasTypes }
    }
}

/** What the backend knows of an identifier: whether it may sign in or register, and how. */
class AuthorizationStartResult(
    val canAuthorize: Boolean,
    val canRegister: Boolean,
    val trackId: String,
    val authMethods: List<AuthMethod>,
    val errors: List<String>?,
    val phoneNumber: String?,
    val maskedLogin: String?,
    val accountType: AuthTrackType?,
    val magicLinkEmail: String?,
    val securePhoneNumber: String?,
)

/** Accounts the backend suggests to a registering user, and the kinds of registration allowed. */
@Parcelize
class AccountSuggestResult(val accounts: List<Suggestion>, val types: List<SuggestionType>) : Parcelable {
    @Parcelize
    class Suggestion(
        val uid: String,
        val login: String,
        val avatarUrl: String,
        val displayName: String,
        val phoneNumber: String?,
        val authFlows: List<AuthFlow>,
        val aliasType: Int,
        val socialProvider: SocialProvider?,
        val hasPlus: Boolean,
    ) : Parcelable {
        val isInstantAuthAllowed: Boolean get() = AuthFlow.INSTANT in authFlows
        val isFullAuthAllowed: Boolean get() = AuthFlow.FULL in authFlows
        /** Signed in to at once, without a page of its own. */
        val isAutoAuth: Boolean get() = isInstantAuthAllowed
        val hasUid: Boolean get() = uid.isNotEmpty()
    }

    val suggestions: List<Suggestion> get() = accounts

    enum class AuthFlow {
        INSTANT, FULL;

        companion object {
            @JvmStatic
            fun fromString(code: String): AuthFlow = valueOf(code.uppercase())
        }
    }

    enum class SuggestionType {
        PORTAL, NEO_PHONISH;

        companion object {
            @JvmStatic
            fun fromString(code: String): SuggestionType = valueOf(code.uppercase())
        }
    }
}

/** An application's request for an account's permissions (scopes by group). */
class ExternalApplicationPermissionsResult(
    val requestId: String,
    val title: String?,
    val iconUrl: String?,
    val scopes: List<ScopeGroup>,
    val requireUserConfirm: Boolean,
    val alreadyGrantedScopes: List<ScopeGroup>,
    val requestedScopes: List<ScopeGroup>,
) {
    class Scope(val title: String, val id: String)

    class ScopeGroup(val id: String, val scopes: List<Scope>)
}

/** What a login-SDK request gives: a token, or a code to exchange for one. */
class LoginSdkResult private constructor(val accessToken: String?, val tokenType: String?, val expiresIn: Long, val code: String?) {
    constructor(accessToken: String, tokenType: String, expiresIn: Long) : this(accessToken, tokenType, expiresIn, null)

    constructor(code: String) : this(null, null, 0, code)
}

/** A phone number's confirmation under way: a code of [codeLength] digits was sent; a new one may be asked after [resendTimeoutMs]. */
abstract class PhoneConfirmationResult : Parcelable {
    abstract val trackId: String
    abstract val phoneNumber: String
    abstract val resendTimeoutMs: Long
    abstract val codeLength: Int

    /** The code to bind a phone (or to sign in or register with it) was sent. */
    @Parcelize
    class BindPhoneConfirmationResult(
        override val trackId: String,
        override val phoneNumber: String,
        override val resendTimeoutMs: Long,
        override val codeLength: Int,
    ) : PhoneConfirmationResult()
}

/** A magic link was sent (to poll for every [pollInterval] seconds until [expiresIn]), or none was needed. */
class SendMagicLinkStatus private constructor(val isRequired: Boolean, val pollInterval: String?, val expiresIn: String?) {
    companion object {
        @JvmStatic
        fun notRequired(): SendMagicLinkStatus = SendMagicLinkStatus(false, null, null)

        @JvmStatic
        fun create(pollInterval: String?, expiresIn: String?): SendMagicLinkStatus = SendMagicLinkStatus(true, pollInterval, expiresIn)
    }
}
