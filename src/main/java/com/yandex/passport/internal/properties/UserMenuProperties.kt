/*
 * Moves the user menu's account through a Bundle, stored whole as a Parcelable under one key.
 */
package com.yandex.passport.internal.properties

import android.os.Bundle
import android.os.Parcelable
import com.yandex.passport.api.Uid
import kotlinx.parcelize.Parcelize

/** The user menu's properties: the account whose menu it is. */
@Parcelize
data class UserMenuProperties(val uid: Uid) : Parcelable {
    fun toBundle() = Bundle().apply { putParcelable(KEY, this@UserMenuProperties) }

    companion object {
        private const val KEY = "passport-user-menu-properties"

        /**
         * Null when the bundle has no entry under that key.
         */
        fun fromBundle(bundle: Bundle): UserMenuProperties? = bundle.getParcelable(KEY)
    }
}
