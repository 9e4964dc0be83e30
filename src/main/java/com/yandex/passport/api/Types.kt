package com.yandex.passport.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public enum class PassportTheme { LIGHT, DARK, FOLLOW_SYSTEM }

public enum class AccountUpgradeStatus { NOT_NEEDED, SKIPPED, NEEDED, REQUIRED }

/** A sign-in service chosen before the sign-in starts: a mailbox on its own IMAP and SMTP servers. */
public enum class SocialConfiguration { MAILISH_OTHER }

/** A named group of accounts; the "all" partition stands for every partition. */
@JvmInline
public value class Partition(public val value: String) {
    public companion object {
        public fun create(value: String): Partition = Partition(value)
        public fun emptyString(): String = ""
        public fun allString(): String = "*"
    }
}

/** Told each time a [Filter.FilterBuilder] it listens to changes. */
public fun interface Listener {
    public fun onChanged(filter: Filter)
}

// Settings PassportProperties carries; no caller reads their members.
public class VerifyResultAction
public class FilterType
/** How the sign-in screens look: social buttons shown, the message above the form, the login field's hint. */
@Parcelize
public data class VisualProperties(
    val isSocialAuthorizationEnabled: Boolean = false,
    val authMessage: String? = null,
    val identifierHintVariant: LoginPropertyType? = null,
) : Parcelable
public class UidPreference
public class FinishRegistrationAction
public class UserAgentProperties
public class Extras

/** How a sign-in was made: where its account came from, and the analytics source that signed it in. */
@Parcelize
public data class LoginAction(val authSource: AuthSource = AuthSource.EMPTY, val source: String = "") : Parcelable

/** What the login field of the sign-in screen asks for. */
public enum class LoginPropertyType { LOGIN, PHONE }

/** Where a sign-in result came from: an account picked from those stored (CAROUSEL), or none in particular. */
public enum class AuthSource { CAROUSEL, EMPTY }
