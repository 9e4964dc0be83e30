/*
 * Carries a login, password, avatar URL and a dialog flag as a Parcelable, and wraps itself in a
 * Bundle under one fixed key so that fromBundle can read it back. empty() gives a result with
 * every string null and the flag false.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

internal class SmartLockResult(val login: String?, val password: String?, val avatarUrl: String?, val fromDialog: Boolean) : Parcelable {

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(KEY, this)
        return bundle
    }

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel, which is three strings and
     * then an int. The Boolean is written as 1 or 0 and is read back as true for any nonzero
     * value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(login)
        out.writeString(password)
        out.writeString(avatarUrl)
        out.writeInt(if (fromDialog) 1 else 0)
    }

    companion object {
        private const val KEY = "smartlock_result"

        @JvmField
        val CREATOR: Parcelable.Creator<SmartLockResult> = object : Parcelable.Creator<SmartLockResult> {
            override fun createFromParcel(parcel: Parcel) =
                SmartLockResult(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0)

            override fun newArray(size: Int): Array<SmartLockResult?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun empty() =
            SmartLockResult(null, null, null, false)

        /**
         * Returns null when the bundle holds nothing under KEY.
         */
        fun fromBundle(bundle: Bundle): SmartLockResult? =
            bundle.getParcelable(KEY)
    }
}
