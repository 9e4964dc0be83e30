/*
 * Holds the immutable, parcelable state of a phone-binding flow: login properties, the backend
 * track id, the phone number and the authenticated account's result. Each with method returns a
 * new instance through copy, keeping properties and domikResult. toAuthTrack carries the id, the
 * number and the browser-auth flag into a fresh AuthTrack. The environment and filterUid both come
 * from the properties' forced filter, which must be present.
 */
package com.yandex.passport.internal.ui.bind_phone

import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.AccountUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.properties.FilterProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import kotlinx.parcelize.Parcelize

@Parcelize
class BindPhoneTrack(
    override val properties: LoginProperties,
    override val trackId: String?,
    override val phoneNumber: String?,
    val domikResult: DomikResult,
    val nativeToBrowserAuthRequested: Boolean,
) : BaseTrack(properties, trackId, null, null, phoneNumber) {

    override fun toAuthTrack(): AuthTrack {
        return AuthTrack.create(properties)
            .withTrackId(trackId)
            .withPhoneNumber(phoneNumber)
            .withNativeToBrowserAuth(nativeToBrowserAuthRequested)
    }

    /**
     * Uses the forced filter's uid, not the account's, so it throws if the properties lack a
     * forced filter.
     */
    override fun requireEnvironment(): Environment = filterUid.environment

    /**
     * The !! throws NullPointerException when no forced filter is set.
     */
    val forcedFilter: FilterProperties
        get() = properties.forcedFilter!!

    val account: MasterAccount
        get() = domikResult.masterAccount

    /**
     * This is the account's uid. filterUid comes from the filter properties instead, and the two
     * are not required to match.
     */
    val uid: AccountUid
        get() = AccountUid(domikResult.masterAccount.uid.value)

    val filterUid: Uid
        get() = forcedFilter.uid

    /**
     * Throws IllegalStateException while trackId is still null, as it is right after create.
     */
    fun requireTrackId(): String = checkNotNull(trackId) { "no track yet" }

    fun requirePhoneNumber(): String = checkNotNull(phoneNumber) { "no phone number yet" }

    override fun withPhoneNumber(phoneNumber: String?): BindPhoneTrack {
        return copy(phoneNumber = phoneNumber)
    }

    fun withTrackId(trackId: String): BindPhoneTrack {
        return copy(trackId = trackId)
    }

    /**
     * Hand-written because the class is not a data class; properties and domikResult are always
     * taken from this instance.
     */
    fun copy(
        phoneNumber: String? = this.phoneNumber,
        trackId: String? = this.trackId,
        nativeToBrowserAuthRequested: Boolean = this.nativeToBrowserAuthRequested,
    ): BindPhoneTrack {
        return BindPhoneTrack(properties, trackId, phoneNumber, domikResult, nativeToBrowserAuthRequested)
    }

    companion object {

        fun create(properties: LoginProperties, domikResult: DomikResult, nativeToBrowserAuthRequested: Boolean): BindPhoneTrack {
            return BindPhoneTrack(properties, null, null, domikResult, nativeToBrowserAuthRequested)
        }

    }

}
