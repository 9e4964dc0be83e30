/*
 * Holds the state that the social registration pages pass from one to the next. Each with* method
 * returns a modified copy through the data class's copy, so a page hands a new track forward and
 * never changes the one it got. create starts with no track id, login, password or phone.
 * SocialStartFragment adds the track id, and the phone page adds the number before the SMS step.
 */
package com.yandex.passport.internal.ui.domik.social

import com.yandex.passport.api.AuthSource
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.MasterAccountParcelHelper
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/** A social account just signed in to ([domikResult]), whose registration is completed here (a login, password, phone). */
@Parcelize
data class SocialAuthTrack(
    override val properties: LoginProperties,
    override val trackId: String?,
    override val login: String?,
    val password: String?,
    override val phoneNumber: String?,
    val masterAccount: @WriteWith<MasterAccountParcelHelper> MasterAccount,
    val authSource: AuthSource,
) : BaseTrack(properties, trackId, login, password, phoneNumber) {
    /**
     * Rebuilt on every read from the current masterAccount and authSource, so a copy never carries
     * a stale result.
     */
    val domikResult: DomikResult get() = DomikResult.create(masterAccount, null, authSource)

    val uid get() = masterAccount.uid

    /**
     * The password is not carried over, while the track id, login, phone and account are.
     */
    override fun toAuthTrack() =
        AuthTrack.create(properties).withTrackId(trackId).withLogin(login).withPhoneNumber(phoneNumber).withMasterAccount(masterAccount)

    override fun withPhoneNumber(phoneNumber: String?) = copy(phoneNumber = phoneNumber)

    fun withLogin(login: String?) = copy(login = login)

    fun withPassword(password: String?) = copy(password = password)

    fun withTrackId(trackId: String?) = copy(trackId = trackId)

    companion object {
        // All four optional fields start as null.
        fun create(properties: LoginProperties, masterAccount: MasterAccount, authSource: AuthSource) =
            SocialAuthTrack(properties, null, null, null, null, masterAccount, authSource)
    }
}
