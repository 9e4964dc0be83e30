package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.MasterAccountParcelHelper
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.network.response.RequirementLevel
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.common.BaseLoginFragment
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

/**
 * A registration (or a lite account's sign-in by magic link, or a restore): the sign-in it came from
 * ([authTrack]), why it runs ([state]) and what the user has given so far.
 */
@Parcelize
internal data class RegTrack(
    override val properties: LoginProperties,
    override val trackId: String?,
    override val login: String?,
    val password: String?,
    override val phoneNumber: String?,
    val authTrack: AuthTrack,
    val state: State,
    val firstName: String? = null,
    val lastName: String? = null,
    override val suggestions: List<String> = emptyList(),
    val masterAccount: @WriteWith<MasterAccountParcelHelper> MasterAccount? = null,
    /** A lite account signing in by magic link. */
    val isLite: Boolean = false,
    val magicLinkEmail: String? = null,
    /** How the phone number gets its code: by a call, or by SMS ([com.yandex.passport.internal.entities.ConfirmMethod.BY_SMS]). */
    val authMethod: String? = null,
    val mailingSubscription: MailingSubscription? = null,
    /** What a lite account signed in by its magic link is asked to give (LiteRegRouter's steps). */
    val liteDataRequirements: LiteDataNecessity? = null,
) : BaseTrack(properties, trackId, login, password, phoneNumber), BaseLoginFragment.LoginSuggestionsProvider {
    enum class State(val isRestoreFlow: Boolean = false) {
        REGISTRATION, REGISTRATION_ACCOUNT_NOT_FOUND, TURBO_AUTH_REG, TURBO_AUTH_AUTH,
        LOGIN_RESTORE(true), NEOPHONISH_RESTORE(true), NEOPHONISH_RESTORE_PASSWORD(true),
    }

    /** Whether the user chose to unsubscribe from the mailing. */
    val isMailingChecked: Boolean get() = mailingSubscription == MailingSubscription.UNSUBSCRIBED

    /** What the reports of the registration's result tell of it. */
    val reportingInfo: Map<String, String> get() = mapOf("state" to state.name, "lite" to "$isLite")

    fun isRegistration() = state == State.REGISTRATION || state == State.REGISTRATION_ACCOUNT_NOT_FOUND

    /** Whether the account may get a password here (a neo-phonish restore by code does not). */
    fun canCreatePassword() = state != State.NEOPHONISH_RESTORE

    /** The lite registration may end at any of its steps: nothing asked is required. */
    val isLiteRegSkipAllowed: Boolean get() = liteDataRequirements?.run { RequirementLevel.REQUIRED !in listOf(phone, name, password) } ?: false

    override fun toAuthTrack(): AuthTrack = authTrack.withTrackId(trackId).withLogin(login).withPhoneNumber(phoneNumber)

    override fun withPhoneNumber(phoneNumber: String?) = copy(phoneNumber = phoneNumber)

    fun withLogin(login: String?) = copy(login = login)

    fun withPassword(password: String?) = copy(password = password)

    fun withTrackId(trackId: String?) = copy(trackId = trackId)

    fun withName(firstName: String?, lastName: String?) = copy(firstName = firstName, lastName = lastName)

    fun withMasterAccount(masterAccount: MasterAccount?) = copy(masterAccount = masterAccount)

    fun withLiteAuth(isLite: Boolean) = copy(isLite = isLite)

    fun withAuthMethod(authMethod: String?) = copy(authMethod = authMethod)

    fun withMailingSubscription(subscription: MailingSubscription) = copy(mailingSubscription = subscription)

    fun withLiteDataRequirements(requirements: LiteDataNecessity?) = copy(liteDataRequirements = requirements)

    fun withProperties(properties: LoginProperties) = copy(properties = properties, authTrack = authTrack.copy(properties = properties))

    companion object {
        /** The registration a sign-in leads to (the login it typed). */
        fun create(authTrack: AuthTrack) = fromAuthTrack(authTrack, State.REGISTRATION)

        fun create(properties: LoginProperties, state: State) = fromAuthTrack(AuthTrack.create(properties), state)

        fun fromAuthTrack(authTrack: AuthTrack, state: State) = RegTrack(
            authTrack.properties, authTrack.trackId, authTrack.login, null, authTrack.phoneNumber, authTrack, state,
            masterAccount = authTrack.masterAccount, magicLinkEmail = authTrack.magicLinkEmail,
        )
    }
}
