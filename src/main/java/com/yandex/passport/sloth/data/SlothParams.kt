package com.yandex.passport.sloth.data

import com.yandex.passport.api.Environment
import com.yandex.passport.api.Uid
import com.yandex.passport.sloth.dependencies.Properties

/** What a sloth session opens: the page for [data], for accounts of [filter]'s environment, with the host's [extra] parameters. */
data class SlothParams(val data: SlothData, val filter: SlothFilter, val extra: Map<String, String>) {
    val type: SlothType get() = SlothType.Login

    fun paramsState(): ParamsState = ParamsState.Single(Variant.Native(data.dependencies), ParamsState.Settings(retryAllowed = true))
}

/** The accounts a session signs in to: those of [environment]. */
data class SlothFilter(val environment: Environment)

/** The kind of a session. */
sealed class SlothType {
    object Login : SlothType()
}

/** How the session's page starts: [Single] is one page with its [settings]. */
sealed class ParamsState {
    abstract val variant: Variant

    data class Single(override val variant: Variant, private val settings: Settings) : ParamsState() {
        fun settings() = settings
    }

    data class Settings(private val retryAllowed: Boolean) {
        fun isRetryAllowed() = retryAllowed
    }
}

/** Where the sign-in page starts, and with what the host's [dependencies] tell of it. */
sealed class SlothData {
    abstract val dependencies: Properties

    /** Signing in again to [uid]. */
    data class WithUid(val uid: Uid, val login: String?, val fromMasterToken: Boolean, override val dependencies: Properties) : SlothData()

    data class Phone(
        val phoneNumber: String, val phoneScenario: String?, val smsCode: String?, val avatarError: String?, override val dependencies: Properties,
    ) : SlothData()

    /** The page's own start, asking nothing. */
    data class Blank(override val dependencies: Properties) : SlothData()

    /** Signing in to the account of a social profile. */
    data class Account(val login: String?, val socialUid: String, val stashedRegToken: Boolean, override val dependencies: Properties) : SlothData()

    data class Registration(override val dependencies: Properties) : SlothData()

    data class Login(val login: String?, override val dependencies: Properties) : SlothData()
}

/** The page's mode, as its URL names it. */
enum class Mode { Relogin, Phone, Welcome, Social, Registration, Login }

/** The registration the page offers. */
enum class RegType { Portal, Neophonish, Nothing }

/** Which page a session is on: the sign-in page ([Native]), a page of its own ([PureUrl]), or another step of the sign-in. */
sealed class Variant {
    data class Native(val properties: Properties) : Variant()
    data class PureUrl(val url: String) : Variant()
    object Web : Variant()
    object Social : Variant()
    object Sms : Variant()
    object Smartlock : Variant()
    object Canceled : Variant()
    object Fallback : Variant()
}
