package com.yandex.passport.internal.entities

import android.os.Bundle
import android.os.Parcel
import com.yandex.passport.internal.account.MasterAccount
import kotlinx.parcelize.Parceler

/** Puts a stored account in a Parcel by its uid, and finds it again among the stored accounts. */
object MasterAccountParcelHelper : Parceler<MasterAccount?> {
    override fun create(parcel: Parcel): MasterAccount? =
        parcel.readBundle(javaClass.classLoader)?.let(MasterAccount.Factory::fromBundle)

    override fun MasterAccount?.write(parcel: Parcel, flags: Int) =
        parcel.writeBundle(this?.let { Bundle().apply { MasterAccount.Factory.toBundle(this, it) } })
}
