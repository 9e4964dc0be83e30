/*
 * Binds a phone number to the account in a BindPhoneTrack through the backend for the track's
 * environment. startBinding ensures a track id, fetches a suggested language and country, submits
 * the number and returns the updated track with the result. resendSms repeats that with the stored
 * number and submitCode commits the code, and both need what startBinding stored in the track. A
 * CommonException in any call invalidates a token and is rethrown as
 * NetworkException("oauth_token.invalid").
 */
package com.yandex.passport.internal.ui.bind_phone

import android.util.Pair
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.usecase.CountrySuggestionUseCase
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import kotlinx.coroutines.withContext

class BindPhoneHelper(
    private val clientChooser: ClientChooser,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
    private val suggestedLanguageUseCase: SuggestedLanguageUseCase,
    private val countrySuggestionUseCase: CountrySuggestionUseCase,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    suspend fun startBinding(bindPhoneTrack: BindPhoneTrack, phoneNumber: String): Pair<BindPhoneTrack, PhoneConfirmationResult.BindPhoneConfirmationResult> {
        var track = bindPhoneTrack
        val uid = track.uid
        try {
            val client = clientChooser.getBackendClient(track.requireEnvironment())

            // A new track is only created when the track has none yet
            if (track.trackId == null) {
                // Runs on the io dispatcher; the new id replaces the null one, so requireTrackId
                // below cannot fail.
                val trackId: String = withContext(coroutineDispatchers.io) { client.createTrack("authorize", TAG) }
                track = track.withTrackId(trackId)
            }

            // getOrThrow rethrows a failed suggestion lookup; only a CommonException is turned
            // into the token error below.
            val language = suggestedLanguageUseCase.execute(SuggestedLanguageUseCase.Params(track.requireEnvironment(), track.requireTrackId())).getOrThrow()
            val countryIsoCode = countrySuggestionUseCase.execute(CountrySuggestionUseCase.Params(track.requireEnvironment(), track.requireTrackId())).getOrThrow()
            val result = withContext(coroutineDispatchers.io) {
                clientChooser.getBackendClient(track.requireEnvironment()).bindPhoneSubmit(track.account.masterToken, phoneNumber, language, countryIsoCode, track.requireTrackId())
            }
            // The second withPhoneNumber replaces the typed number, so the returned track holds
            // the number the backend sent back, together with the backend's track id.
            val newTrack = track.withPhoneNumber(phoneNumber)
                .withTrackId(result.trackId)
                .withPhoneNumber(result.phoneNumber)
            return Pair(newTrack, result)
        } catch (e: CommonException) {
            // Invalidates the token of the track's own account before rethrowing.
            accountsUpdater.invalidateToken(track.account as ModernAccount, ReportEvent.BIND_PHONE_SUBMIT)
            throw NetworkException("oauth_token.invalid")
        }
    }

    @Throws(NetworkException::class)
    fun submitCode(bindPhoneTrack: BindPhoneTrack, code: String) {
        try {
            clientChooser.getBackendClient(bindPhoneTrack.requireEnvironment()).bindPhoneCommit(bindPhoneTrack.account.masterToken, bindPhoneTrack.requireTrackId(), code)
        } catch (e: CommonException) {
            // Here the account is looked up by filterUid in the current snapshot instead; if none
            // matches, no token is invalidated but the error is still thrown.
            accountsRetriever.accountsSnapshot.findByUid(bindPhoneTrack.filterUid)?.let {
                accountsUpdater.invalidateToken(it as ModernAccount, ReportEvent.BIND_PHONE_COMMIT)
            }
            throw NetworkException("oauth_token.invalid")
        }
    }

    @Throws(NetworkException::class)
    suspend fun resendSms(bindPhoneTrack: BindPhoneTrack): PhoneConfirmationResult.BindPhoneConfirmationResult {
        // No new track is created since the id already exists; the updated track is dropped and
        // only the result is returned.
        return startBinding(bindPhoneTrack, bindPhoneTrack.requirePhoneNumber()).second
    }

    companion object {
        private val TAG: String? = null
    }
}
