package com.yandex.passport.internal.ui.domik

import android.os.Parcelable
import com.yandex.passport.api.AuthSource
import com.yandex.passport.api.LoginAction
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.properties.FilterProperties
import kotlinx.parcelize.Parcelize
import java.util.EnumSet

/** How a sign-in flow ended: the account signed in to, its client token if one came, and how it was signed in. */
interface DomikResult : Parcelable {
    val account: MasterAccount
    /** The client token that came with the sign-in. */
    val clientToken: ClientToken?
    val loginAction: LoginAction
    val userInfo: UserInfo?
    val extras: String?
    val flags: EnumSet<DomikFlag>

    val masterAccount: MasterAccount get() = account

    val authSource: AuthSource get() = loginAction.authSource

    companion object {
        fun create(masterAccount: MasterAccount, clientToken: ClientToken?, authSource: AuthSource): DomikResult =
            DomikResultImpl.create(masterAccount, clientToken, LoginAction(authSource))

        /** A result signed in from [source] (an analytics source, see AnalyticsFromValue). */
        fun create(masterAccount: MasterAccount, clientToken: ClientToken?, source: String): DomikResult =
            DomikResultImpl.create(masterAccount, clientToken, LoginAction(AuthSource.EMPTY, source))
    }
}

/** Done on the web page already, so not to be asked natively. */
enum class DomikFlag { BIND_PHONE }

/** A result that stands for [result], with more to tell. */
abstract class WrappedDomikResult(private val result: DomikResult) : DomikResult {
    override val account get() = result.account
    override val clientToken get() = result.clientToken
    override val loginAction get() = result.loginAction
    override val userInfo get() = result.userInfo
    override val extras get() = result.extras
    override val flags get() = result.flags
}

/** A result whose account the phone [phoneNumber] was bound to, under the forced filter [filter]. */
@Parcelize
class BindPhoneDomikResult(val result: DomikResult, val filter: FilterProperties, val phoneNumber: String?) : WrappedDomikResult(result)

/** A result whose sign-in still needs the one-time code of [login] (null: the track offers the code itself). */
@Parcelize
class OtpDomikResult(val result: DomikResult, val login: String?) : WrappedDomikResult(result)
