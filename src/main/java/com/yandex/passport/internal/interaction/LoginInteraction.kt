package com.yandex.passport.internal.interaction

import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Completes a social account's registration on its backend track (a password, a login), then stores
 * the account afresh; the track, with what was set, and the account's result go to [Callback.onSuccess].
 */
class LoginInteraction(
    private val loginController: LoginController,
    private val clientChooser: ClientChooser,
    private val callback: Callback,
    private val suggestedLanguageUseCase: SuggestedLanguageUseCase,
) : Interaction() {
    interface Callback {
        fun onError(exception: Exception)

        fun onSuccess(regTrack: SocialAuthTrack, domikResult: DomikResult)
    }

    /** Sets the account [uid]'s [login] (with the password the track chose); it is stored under that name. */
    fun register(track: SocialAuthTrack, login: String, uid: Uid) = finish(track, login, uid) { token, trackId, language ->
        finishSocialRegistrationWithLogin(token, trackId, language, login, track.password.orEmpty(), "", "")
    }

    /** Sets the account's [password], and its [login] if the track has one. */
    fun register(track: SocialAuthTrack, login: String?, password: String) = finish(track.withPassword(password), login, track.uid) { token, trackId, language ->
        if (login == null) finishSocialRegistrationWithPassword(token, trackId, language, password, "", "")
        else finishSocialRegistration(token, trackId, language, login, password, "", "")
    }

    private fun finish(track: SocialAuthTrack, login: String?, uid: Uid, request: BackendClient.(MasterToken, String, String) -> Unit) = launch {
        try {
            val account = withContext(Dispatchers.IO) {
                val language = suggestedLanguageUseCase.execute(SuggestedLanguageUseCase.Params(track.environment, track.trackId)).getOrThrow()
                clientChooser.getBackendClient(track.environment).request(track.masterAccount.masterToken, checkNotNull(track.trackId), language)
                loginController.login(uid, login ?: track.masterAccount.accountName, AnalyticsFromValue.finishRegistration)
            }
            callback.onSuccess(track, DomikResult.create(account, null, track.authSource))
        } catch (e: Exception) {
            callback.onError(e)
        }
    }
}
