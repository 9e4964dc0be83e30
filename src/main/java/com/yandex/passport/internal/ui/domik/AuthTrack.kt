package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.MasterAccountParcelHelper
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.properties.LoginProperties
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/**
 * A sign-in: the identifier typed (or the account signed in again), what the backend told of it on
 * start (its track, sign-in methods, account type) and the password and avatar to sign in with.
 */
@Parcelize
data class AuthTrack(
    override val properties: LoginProperties,
    override val trackId: String? = null,
    override val login: String? = null,
    private val password: String? = null,
    override val phoneNumber: String? = null,
    val masterAccount: @WriteWith<MasterAccountParcelHelper> MasterAccount? = null,
    private val avatarUrl: String? = null,
    private val analyticsFromValue: AnalyticsFromValue = AnalyticsFromValue.fromLogin(),
    /** Signing in again to a known account (and to keep it then). */
    val isRelogin: Boolean = false,
    /** The relogin is by a login with which the account registered. */
    val isRegistration: Boolean = false,
    val trackType: AuthTrackType? = null,
    val authMethods: List<AuthMethod>? = null,
    val maskedLogin: String? = null,
    val magicLinkEmail: String? = null,
    /** The user asked to go on in the browser (the native-to-browser checkbox). */
    val nativeToBrowserAuthRequested: Boolean = false,
    private val loginBlocked: Boolean = false,
) : BaseTrack(properties, trackId, login, password, phoneNumber) {
    val filter get() = properties.filter

    val mailingSubscription: MailingSubscription? get() = properties.mailingSubscription

    val isPasswordSet: Boolean get() = password != null

    fun getPassword(): String = checkNotNull(password) { "no password on the track" }

    fun getAvatarUrl(): String? = avatarUrl

    fun getAnalyticsFromValue(): AnalyticsFromValue = analyticsFromValue

    fun isLoginBlocked(): Boolean = loginBlocked

    override fun toAuthTrack(): AuthTrack = this

    override fun withPhoneNumber(phoneNumber: String?) = copy(phoneNumber = phoneNumber)

    fun withLogin(login: String?) = copy(login = login)

    fun withPassword(password: String?) = copy(password = password)

    fun withAvatarUrl(avatarUrl: String?) = copy(avatarUrl = avatarUrl)

    fun withAnalyticsFrom(analyticsFromValue: AnalyticsFromValue) = copy(analyticsFromValue = analyticsFromValue)

    fun withLoginForRelogin(login: String, isRegistration: Boolean) = copy(login = login, isRegistration = isRegistration)

    fun withMasterAccount(masterAccount: MasterAccount?) = copy(masterAccount = masterAccount)

    fun withRelogin(isRelogin: Boolean) = copy(isRelogin = isRelogin)

    fun withTrackType(trackType: AuthTrackType?) = copy(trackType = trackType)

    fun withTrackId(trackId: String?) = copy(trackId = trackId)

    fun withNativeToBrowserAuth(requested: Boolean) = copy(nativeToBrowserAuthRequested = requested)

    /** What the backend told on start for this identifier. */
    fun withStartResult(trackId: String, authMethods: List<AuthMethod>, trackType: AuthTrackType?, maskedLogin: String?, magicLinkEmail: String?) =
        copy(trackId = trackId, authMethods = authMethods, trackType = trackType, maskedLogin = maskedLogin, magicLinkEmail = magicLinkEmail)

    companion object {
        fun create(properties: LoginProperties) = AuthTrack(properties)

        /** A new sign-in with what [track] has. */
        fun create(track: AuthTrack) = track.copy()
    }
}
