package com.yandex.passport.internal.serialization

import android.os.Parcel
import kotlinx.parcelize.Parceler

/** A string that may be null, in a Parcel. */
object NullableStringParcelHelper : Parceler<String?> {
    override fun create(parcel: Parcel): String? = parcel.readString()

    override fun String?.write(parcel: Parcel, flags: Int) = parcel.writeString(this)
}
