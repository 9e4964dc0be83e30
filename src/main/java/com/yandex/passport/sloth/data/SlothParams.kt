package com.yandex.passport.sloth.data

import android.os.Bundle
import com.yandex.passport.api.Uid
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.internal.Environment
import com.yandex.passport.sloth.dependencies.Properties
import java.io.Serializable

/** What a sloth session opens: the page of [variant], for accounts of [filter]'s environment, with the host's [extra] parameters and [common] settings. */
data class SlothParams(val variant: SlothVariant, val filter: SlothFilter, val extra: Map<String, String>, val common: CommonProperties = CommonProperties()) :
    Serializable {
    /** The sign-in page for [data]. */
    constructor(data: SlothData, filter: SlothFilter, extra: Map<String, String>) : this(SlothVariant.Login(data), filter, extra)

    constructor(variant: SlothVariant, environment: Environment, common: CommonProperties) : this(variant, SlothFilter(environment), emptyMap(), common)

    val type: SlothType get() = SlothType.Login

    /** The sign-in page's data (of a [SlothVariant.Login] variant). */
    val data: SlothData get() = (variant as SlothVariant.Login).data

    fun paramsState(): ParamsState = ParamsState.Single(
        when (variant) {
            is SlothVariant.Login -> Variant.Native(variant.data.dependencies)
            is SlothVariant.AccountUpgrade -> Variant.PureUrl(variant.url)
            is SlothVariant.WebPage -> Variant.PureUrl(variant.url)
        },
        ParamsState.Settings(retryAllowed = true),
    )

    /** The params as the extras of a screen started with them. */
    fun toBundle() = Bundle().apply { putSerializable(KEY, this@SlothParams) }

    companion object {
        private const val KEY = "sloth-params"

        fun fromBundle(bundle: Bundle) = checkNotNull(bundle.getSerializable(KEY) as SlothParams?) { "no sloth params" }
    }
}

/** What a session's page is: the sign-in page, the page upgrading an account, or another page of its own [WebPage.url]. */
sealed class SlothVariant : Serializable {
    data class Login(val data: SlothData) : SlothVariant()
    data class AccountUpgrade(val url: String, val uid: Uid, val environment: Environment) : SlothVariant()
    data class WebPage(val url: String) : SlothVariant()
}

/** The accounts a session signs in to: those of [environment]. */
data class SlothFilter(val environment: Environment) : Serializable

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
sealed class SlothData : Serializable {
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
