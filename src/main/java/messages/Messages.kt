package messages

import com.yandex.passport.api.AuthorizationUrlProperties
import com.yandex.passport.api.BindPhoneProperties
import com.yandex.passport.api.Credentials
import com.yandex.passport.api.Filter
import com.yandex.passport.api.LoginProperties
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment

// The bridge's messages: arguments read from the map the Dart side sends (a missing or mistyped
// value throws, so the call replies with an error) and results encoded as maps, statuses as their
// names in lower camel case ("success", "networkError").

/** An environment as the Dart side names it ("production"). */
enum class EnvironmentMessage {
    PRODUCTION;

    fun toPassportEnvironment(): Environment = Environment.valueOf(name)

    companion object {
        fun from(encoded: Any?): EnvironmentMessage = valueOf((encoded as String).uppercase())
    }
}

/** Another OAuth client's id and secret. */
class CredentialsMessage(private val clientId: String, private val clientSecret: String) {
    fun toPassportCredentials(): Credentials = Credentials(clientId, clientSecret)

    companion object {
        fun from(encoded: Map<*, *>) = CredentialsMessage(encoded["clientId"] as String, encoded["clientSecret"] as String)
    }
}

/** `{environment, loginEnabled, loginHints?}`: the settings the login screen is shown with. */
class InitializeArgs(val environment: EnvironmentMessage, val loginEnabled: Boolean, val loginHints: List<String>?) {
    companion object {
        fun from(encoded: Map<String, Any?>) = InitializeArgs(
            EnvironmentMessage.from(encoded["environment"]), encoded["loginEnabled"] as Boolean,
            (encoded["loginHints"] as List<*>?)?.map { it as String },
        )
    }
}

/** `{uid, credentials?}`: the account, and the client its token is for (the app's when absent). */
class GetTokenArgs(val uid: Long, val credentials: CredentialsMessage?) {
    companion object {
        fun from(encoded: Map<String, Any?>) =
            GetTokenArgs((encoded["uid"] as Number).toLong(), (encoded["credentials"] as Map<*, *>?)?.let(CredentialsMessage::from))
    }
}

/** `{token}`. */
class DropTokenArgs(val token: String) {
    companion object {
        fun from(encoded: Map<String, Any?>) = DropTokenArgs(encoded["token"] as String)
    }
}

/** `{uid, returnUrl, tld}`: the account to sign in on the web, where to return, the domain. */
class AuthUrlArgs(private val uid: Long, private val returnUrl: String, private val tld: String) {
    fun toProperties(environment: Environment) = AuthorizationUrlProperties(Uid(environment, uid), returnUrl, tld)

    companion object {
        fun from(encoded: Map<String, Any?>) =
            AuthUrlArgs((encoded["uid"] as Number).toLong(), encoded["returnUrl"] as String, encoded["tld"] as String)
    }
}

/** `{}`: the login screen takes the settings of initialize. */
class LoginArgs private constructor() {
    fun toProperties(environment: Environment, loginEnabled: Boolean, loginHints: List<String>?) =
        LoginProperties(Filter.FilterBuilder.createBuilder().withPrimaryEnvironment(environment).build(), loginEnabled, loginHints)

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun from(encoded: Map<String, Any?>) = LoginArgs()
    }
}

/** `{uid}`: the account to bind a phone number to. */
class BindPhoneArgs(private val uid: Long) {
    fun toProperties(environment: Environment) = BindPhoneProperties(Uid(environment, uid))

    companion object {
        fun from(encoded: Map<String, Any?>) = BindPhoneArgs((encoded["uid"] as Number).toLong())
    }
}

enum class ResultStatus { Ok, Cancelled }

enum class TokenStatus { Success, NetworkError, AnotherError }

enum class AuthUrlStatus { Success, AccountNotFoundError, AccountNotAuthorizedError, NetworkError, AnotherError }

private fun Enum<*>.encode() = name.replaceFirstChar(Char::lowercaseChar)

/** `{token, status}`. */
class TokenResult(private val token: String?, private val status: TokenStatus) {
    fun encode() = mapOf("token" to token, "status" to status.encode())
}

/** `{url, status}`. */
class AuthUrlResult(private val url: String?, private val status: AuthUrlStatus) {
    fun encode() = mapOf("url" to url, "status" to status.encode())
}

/** `{status, uid}` on the login_result stream (uid 0 when cancelled). */
class LoginResult(private val status: ResultStatus, private val uid: Long) {
    fun encode() = mapOf("status" to status.encode(), "uid" to uid)
}

/** `{status, phone}` on the bind_phone_result stream. */
class BindPhoneResult(private val status: ResultStatus, private val phone: String?) {
    fun encode() = mapOf("status" to status.encode(), "phone" to phone)
}
