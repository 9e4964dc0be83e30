package com.yandex.passport.api

public typealias Theme = PassportTheme
public typealias ClientTheme = PassportTheme

public enum class PassportTheme { LIGHT, DARK, FOLLOW_SYSTEM }

public enum class AccountUpgradeStatus { NOT_NEEDED, SKIPPED, NEEDED, REQUIRED }

public typealias UpgradeStatus = AccountUpgradeStatus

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
public class VisualProperties
public class UidPreference
public class FinishRegistrationAction
public class UserAgentProperties
public class Extras

/** How a sign-in was made; no caller reads its members. */
public class LoginAction
