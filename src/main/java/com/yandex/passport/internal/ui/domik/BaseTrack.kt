package com.yandex.passport.internal.ui.domik

import android.os.Parcelable
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.LoginProperties

/**
 * What a sign-in or registration flow has gathered so far (its backend track, the login, password and
 * phone number), handed from page to page in the fragments' arguments.
 */
abstract class BaseTrack(
    open val properties: LoginProperties,
    open val trackId: String?,
    open val login: String?,
    password: String?,
    open val phoneNumber: String?,
) : Parcelable {
    /** A sign-in track for the same properties and backend track. */
    abstract fun toAuthTrack(): AuthTrack

    open fun requireEnvironment(): Environment = properties.filter.primaryEnvironment

    val environment: Environment get() = requireEnvironment()

    abstract fun withPhoneNumber(phoneNumber: String?): BaseTrack
}
