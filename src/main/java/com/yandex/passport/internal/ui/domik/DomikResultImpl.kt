/*
 * Holds a flow's outcome so it can be passed in a Parcel. Instances come only from the companion's
 * create, since the constructor is private. create takes userInfo from the account itself.
 * Parcelize writes the account and extras with their own helpers, and writes the rest by their own
 * parcelling.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Parcelable
import com.yandex.passport.api.LoginAction
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.MasterAccountParcelHelper
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.serialization.NullableStringParcelHelper
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import java.util.EnumSet

/**
 * Контейнер результата сценария, передаваемый через [Parcelable].
 */
@Parcelize
class DomikResultImpl private constructor(
    override val account: @WriteWith<MasterAccountParcelHelper> MasterAccount,
    override val clientToken: ClientToken?,
    override val loginAction: LoginAction,
    override val userInfo: UserInfo?,
    override val extras: @WriteWith<NullableStringParcelHelper> String? = null,
    override val flags: EnumSet<DomikFlag> = EnumSet.noneOf(DomikFlag::class.java)
) : Parcelable, DomikResult {
    companion object {
        /**
         * userInfo comes from account.info at creation. extras stays null and flags an empty
         * EnumSet, since this path takes neither.
         */
        fun create(account: MasterAccount, clientToken: ClientToken?, loginAction: LoginAction): DomikResult =
            DomikResultImpl(account, clientToken, loginAction, account.info)
    }
}
