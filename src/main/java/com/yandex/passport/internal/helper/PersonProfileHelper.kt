/*
 * Fetches and updates a person's profile on the backend, builds authorization URLs that sign a
 * stored account into a web page, and limits how often forced account syncs run. Each public
 * method looks up the uid's master account through AccountsRetriever and throws
 * PassportAccountNotFoundException if there is none. It then picks a backend or frontend client
 * for the account's environment. getAuthUrlForUid delegates to resolveAuthUrl, and both
 * resolveAuthUrl and getReturnAuthUrl rely on getAuthUrlResult to trade the master token for a
 * track id and an optional host. Per-uid sync timestamps are kept in PreferenceStorage and
 * rewritten on each accepted enforceRecordLimit call.
 */
package com.yandex.passport.internal.helper

import android.net.Uri
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportSyncLimitExceededException
import com.yandex.passport.api.exception.PassportUnexpectedException
import com.yandex.passport.api.Uid
import com.yandex.passport.common.Clock
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.core.accounts.AccountSynchronizer
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.AuthUrlResult
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.reporters.AuthorizationReporter
import com.yandex.passport.internal.report.reporters.GetAuthorizationUrlReporter
import com.yandex.passport.internal.report.reporters.UserInfoReporter
import com.yandex.passport.internal.storage.PreferenceStorage
import java.io.IOException
import org.json.JSONException
import time.CommonTime

public class PersonProfileHelper(
    private val accountsRetriever: AccountsRetriever,
    private val clientChooser: ClientChooser,
    private val accountSynchronizer: AccountSynchronizer,
    private val preferencesStorage: PreferenceStorage,
    private val clock: Clock,
    private val contextUtils: ContextUtils,
    private val authorizeByXTokenRequest: AuthorizeByXTokenRequest,
    private val userInfoReporter: UserInfoReporter,
    private val getAuthorizationUrlReporter: GetAuthorizationUrlReporter,
    private val authorizationReporter: AuthorizationReporter
) {

    @Throws(
        PassportAccountNotFoundException::class,
        CommonException::class,
        IOException::class,
        JSONException::class,
        NetworkException::class
    )
    /**
     * The environment comes from the stored account's uid rather than the argument, and the master
     * token authenticates the profile request.
     */
    public fun getPersonProfile(
        uid: Uid,
        needDisplayNameVariants: Boolean,
        needSocialProfiles: Boolean
    ): PersonProfile {
        val account = accountsRetriever.retrieve().getMasterAccount(uid) ?: throw PassportAccountNotFoundException(uid)

        val backendClient = clientChooser.getBackendClient(account.uid.environment)
        return backendClient.getPersonProfile(
            masterToken = account.masterToken,
            needDisplayNameVariants = needDisplayNameVariants,
            needSocialProfiles = needSocialProfiles
        )
    }

    @Throws(
        CommonException::class,
        IOException::class,
        PassportAccountNotFoundException::class,
        JSONException::class,
        NetworkException::class
    )
    /**
     * The return URL is the frontend profile page in the current UI language, and the tld is taken
     * from the same client. Reporting and host fallback then happen inside resolveAuthUrl.
     */
    public fun getAuthUrlForUid(uid: Uid): Uri {
        val frontendClient = clientChooser.getFrontendClient(uid.environment)
        val profileUrl = frontendClient.getProfileUrl(contextUtils.getUiLanguage())
        val loginProperties = LoginProperties.Builder()
            .withUid(uid)
            .setTld(frontendClient.getTld())
            .setReturnUrl(profileUrl)
            .build()

        return resolveAuthUrl(loginProperties)
    }

    @Throws(
        CommonException::class,
        IOException::class,
        PassportAccountNotFoundException::class,
        JSONException::class,
        NetworkException::class,
        PassportUnexpectedException::class
    )
    /**
     * Unlike resolveAuthUrl, this has no tld fallback and sends no GetAuthorizationUrlReporter
     * events. Only the authorization reporter calls made inside getAuthUrlResult run.
     */
    public fun getReturnAuthUrl(uid: Uid, returnUrl: String): Uri {
        val authUrlResult = getAuthUrlResult(
            uid = uid,
            returnUrl = returnUrl,
            yandexUid = null
        )

        // A missing host is turned into a NetworkException here instead of falling back to a
        // default URL.
        val host = authUrlResult.host ?: throw NetworkException("authUrlResult.host == null")

        val frontendClient = clientChooser.getFrontendClient(uid.environment)
        return frontendClient.getAuthorizationUrlOnHost(authUrlResult.trackId, host)
    }

    @Throws(
        CommonException::class,
        IOException::class,
        PassportAccountNotFoundException::class,
        JSONException::class,
        NetworkException::class
    )
    /**
     * Request, success and error are each reported exactly once. The request event goes out before
     * the try, so it is sent even when the lookup fails.
     */
    public fun resolveAuthUrl(properties: LoginProperties): Uri {
        getAuthorizationUrlReporter.reportRequest(properties.uid.value.toString(), properties.analyticsParams)
        try {
            val authUrlResult = getAuthUrlResult(
                uid = properties.uid,
                returnUrl = properties.returnUrl,
                yandexUid = properties.analyticsParams["yandexuid"]
            )

            val frontendClient = clientChooser.getFrontendClient(properties.uid.environment)
            val host: String? = authUrlResult.host
            // Without a usable host the default authorization URL is built from the tld
            val resolvedUri: Uri = if (host == null || host.isBlank()) {
                frontendClient.getAuthorizationUrl(
                    trackId = authUrlResult.trackId,
                    tld = properties.tld
                )
            } else {
                // For example, a host of "" or "  " takes the tld branch above, while any
                // non-blank host is used as given.
                frontendClient.getAuthorizationUrlOnHost(
                    trackId = authUrlResult.trackId,
                    host = host
                )
            }

            getAuthorizationUrlReporter.reportSuccess(
                properties.uid.value.toString(),
                properties.analyticsParams,
                authUrlResult.trackId
            )
            return resolvedUri
        } catch (e: Exception) {
            // Every failure is reported and then rethrown unchanged, including
            // PassportUnexpectedException from getAuthUrlResult, so callers see the same exception
            // types.
            getAuthorizationUrlReporter.reportError(
                e.message.toString(),
                properties.uid.value.toString(),
                properties.analyticsParams
            )
            throw e
        }
    }

    @Throws(
        CommonException::class,
        IOException::class,
        PassportAccountNotFoundException::class,
        JSONException::class,
        NetworkException::class,
        PassportUnexpectedException::class
    )
    /**
     * Blocks the calling thread until the x-token request finishes. The success branch returns
     * from this function directly, and the failure branch always throws.
     */
    private fun getAuthUrlResult(
        uid: Uid,
        returnUrl: String,
        yandexUid: String?
    ): AuthUrlResult {

        val account = accountsRetriever.retrieve().getMasterAccount(uid) ?: throw PassportAccountNotFoundException(uid)
        // The auth-URL request is reported only after the account lookup succeeds, so a missing
        // account reaches callers without this event.
        authorizationReporter.reportAuthUrlRequest(uid)
        blockingGet {
            authorizeByXTokenRequest.execute(
                AuthorizeByXTokenRequest.Params(
                    environment = uid.environment,
                    masterToken = account.masterToken,
                    returnUrl = CommonUrl(returnUrl),
                    yandexUid = yandexUid,
                    hint = null
                )
            )
        }.let { result ->
            result.fold(
                { s ->
                    authorizationReporter.reportAuthUrlSuccess(uid, s.trackId)
                    // host may be null here. Each caller decides what a null host means.
                    return AuthUrlResult(s.trackId, s.host)
                },
                { e ->
                    authorizationReporter.reportAuthUrlError(e.message.toString(), uid)
                    // Known failures pass through, anything else is wrapped
                    when (e) {
                        is CommonException,
                        is IOException,
                        is PassportAccountNotFoundException,
                        is JSONException,
                        is NetworkException -> throw e
                        else -> throw PassportUnexpectedException(e)
                    }
                }
            )
        }
    }

    @Throws(
        PassportAccountNotFoundException::class,
        CommonException::class,
        IOException::class,
        JSONException::class,
        NetworkException::class,
        PassportSyncLimitExceededException::class
    )
    /**
     * Allows at most ten syncs per uid inside recentWindow. Older timestamps are dropped when the
     * list is saved again.
     */
    public fun enforceRecordLimit(uid: Uid) {
        val currentTime = clock.currentTimeMillis()

        // Only timestamps inside recentWindow count towards the limit
        val newAccess = preferencesStorage.getUidPreferences(uid).syncTimestamps
            .filter { currentTime - it < recentWindow.millis }

        // For example, nine recent timestamps pass: the current time is appended and ten are
        // stored. The next call inside the window sees ten and throws.
        if (newAccess.size >= 10) {
            userInfoReporter.reportSyncLimitExceeded(uid)
            throw PassportSyncLimitExceededException()
        }

        // The new timestamp is stored before the account lookup, so a missing account still uses
        // up one slot.
        preferencesStorage.getUidPreferences(uid).syncTimestamps = newAccess + currentTime

        val account = accountsRetriever.retrieve().getMasterAccount(uid) ?: throw PassportAccountNotFoundException(uid)
        // The second argument forces the update.
        accountSynchronizer.synchronize(account.androidAccount, true)
    }

    @Throws(
        PassportAccountNotFoundException::class,
        CommonException::class,
        IOException::class,
        JSONException::class,
        NetworkException::class
    )
    /**
     * The track id comes from a separate getTrackWithUid call that runs first. The update then
     * goes out with the same master token, followed by a forced sync of the Android account.
     */
    public fun updatePersonProfile(uid: Uid, personProfile: PersonProfile) {
        val account = accountsRetriever.retrieve().getMasterAccount(uid) ?: throw PassportAccountNotFoundException(uid)
        val backendClient = clientChooser.getBackendClient(account.uid.environment)
        backendClient.updatePersonProfile(
            trackId = backendClient.getTrackWithUid(account.masterToken),
            masterToken = account.masterToken,
            profile = personProfile
        )
        accountSynchronizer.synchronize(account.androidAccount, forceUpdate = true)
    }

    public companion object {
        /**
         * Length of the sliding window, compared against differences of clock.currentTimeMillis()
         * values.
         */
        private val recentWindow: CommonTime = CommonTime(24)
    }
}
