package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.DomikErrorMapper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Starts a sign-in by the track's identifier (its login, or its phone number) and hands the track, with
 * what the backend told, to the callback of the way it signs in: an account of its own network
 * (social, mail) by it; a lite one by magic link; a phonish one by SMS; one with a password by it
 * (at once when the track has one); else by magic link. An identifier of no account registers, when
 * the backend allows it and the caller's filter takes new portal accounts.
 */
internal class StartAuthorizationUseCase(
    private val clientChooser: ClientChooser,
    private val contextUtils: ContextUtils,
    private val properties: LoginProperties,
) {
    class Params(
        val authTrack: AuthTrack,
        val magicLinkFound: (AuthTrack) -> Unit,
        val smsFound: (AuthTrack) -> Unit,
        val passwordFound: (AuthTrack) -> Unit,
        val autoLoginFound: (AuthTrack) -> Unit,
        val canRegisterFound: (RegTrack) -> Unit,
        val canNotRegisterFound: (AuthTrack) -> Unit,
        val canLiteRegisterFound: (AuthTrack) -> Unit,
        val accountAuthFound: (AuthTrack) -> Unit,
        val onSocialAutoLoginError: (AuthTrack, UiError) -> Unit,
    )

    private val loading = MutableStateFlow(false)

    /** Whether a start is running. */
    val state: StateFlow<Boolean> get() = loading

    fun execute(params: Params) {
        val track = params.authTrack
        loading.value = true
        try {
            val identifier = track.login ?: track.phoneNumber.orEmpty()
            val isPhone = PHONE.matches(identifier)
            val environment = track.environment
            val result = clientChooser.getBackendClient(environment).startAuthorization(
                identifier, false, isPhone, properties.getCredentials(environment), contextUtils.getUiLanguage().language,
                properties.packageName, null, track.trackId,
            )
            val started = track.withStartResult(result.trackId, result.authMethods, result.accountType, result.maskedLogin, result.magicLinkEmail)
                .let { if (isPhone) it.withPhoneNumber(result.phoneNumber ?: identifier) else it }
            val methods = result.authMethods
            when {
                result.canAuthorize -> when {
                    result.accountType == AuthTrackType.SOCIAL || result.accountType == AuthTrackType.MAILISH -> params.accountAuthFound(started)
                    result.accountType == AuthTrackType.LITE -> params.canLiteRegisterFound(started)
                    result.accountType == AuthTrackType.PHONISH -> params.smsFound(started)
                    AuthMethod.PASSWORD in methods -> (if (started.isPasswordSet) params.autoLoginFound else params.passwordFound)(started)
                    else -> params.magicLinkFound(started)
                }
                result.canRegister && properties.filter.contains(com.yandex.passport.api.AccountType.PORTAL) ->
                    params.canRegisterFound(RegTrack.fromAuthTrack(started, RegTrack.State.REGISTRATION))
                result.canRegister || result.errors.orEmpty().contains(ACCOUNT_NOT_FOUND) -> params.canNotRegisterFound(started)
                else -> params.onSocialAutoLoginError(started, UiError(result.errors?.firstOrNull() ?: DomikErrorMapper.UNKNOWN))
            }
        } catch (e: Exception) {
            params.onSocialAutoLoginError(track, DomikErrorMapper().map(e))
        } finally {
            loading.value = false
        }
    }

    private companion object {
        const val ACCOUNT_NOT_FOUND = "account.not_found"
        val PHONE = Regex("""\+?[\d\s()-]{7,}""")
    }
}
