/*
 * Carries the auto-login screen's theme and email through a Bundle: toBundle stores the whole
 * object under one key, and fromBundle reads it back or throws IllegalStateException when that key
 * holds nothing. default() gives the system-following theme with no email.
 */
package com.yandex.passport.internal.properties

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat
import com.yandex.passport.api.PassportTheme
import kotlinx.parcelize.Parcelize

/** How the auto-login screen shows: its [theme] and the [email] it names, if any. */
@Parcelize
class AutoLoginProperties(private val theme: PassportTheme, private val email: String?) : Parcelable {
    fun theme(): PassportTheme = theme

    fun email(): String? = email

    fun toBundle(): Bundle = Bundle().apply { putParcelable(KEY, this@AutoLoginProperties) }

    companion object {
        private const val KEY = "passport-auto-login-properties"

        fun fromBundle(bundle: Bundle): AutoLoginProperties =
            checkNotNull(BundleCompat.getParcelable(bundle, KEY, AutoLoginProperties::class.java)) { "no auto-login properties" }

        fun default() = AutoLoginProperties(PassportTheme.FOLLOW_SYSTEM, null)
    }
}
