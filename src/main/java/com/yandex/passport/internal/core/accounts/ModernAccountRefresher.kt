/*
 * Refreshes a stored account's user info and upgrade status, choosing between two paths on a
 * feature flag read at each call. The split path starts fetches for children info, user info and
 * upgrade status as concurrent coroutines on a private scope. It then blocks the caller until they
 * finish and persists whichever results came back non-null through the accounts updater. The
 * combined path makes one use-case call and applies its result the same way. When the stored user
 * info is younger than freshnessPeriod and the refresh is not forced, both paths return null. When
 * nothing new arrives, they "touch" the account, recording a new retrieval time while keeping the
 * old body.
 */
package com.yandex.passport.internal.core.accounts

import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.common.Clock
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.common.ui.lang.LocaleHelper
import com.yandex.passport.common.ui.lang.LocaleProvider
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.Analytics.AccountChangeReason
import com.yandex.passport.internal.analytics.AnalyticsReporter
import com.yandex.passport.internal.database.Database
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.features.MegaUserInfoFeature
import com.yandex.passport.internal.network.backend.requests.UserInfoRequest
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.exception.NotFoundException
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.stash.StashKey
import com.yandex.passport.internal.upgrader.UpgradeStatusFetcher
import com.yandex.passport.internal.upgrader.UpgradeType
import com.yandex.passport.internal.usecase.ChildrenInfoFetcher
import com.yandex.passport.internal.usecase.UserInfoUseCase
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import time.TimeValue

/**
 * Refreshes account info:
 * 1) child info
 * 2) user info ('userinfo')
 * 3) upgrade status
 *
 */
class ModernAccountRefresher internal constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val freshnessPeriod: TimeValue,
    private val accountStorage: AccountsUpdater,
    private val clock: Clock,
    private val userInfoFetcher: UserInfoRequest,
    private val upgradeStatusFetcher: UpgradeStatusFetcher,
    private val childrenInfoFetcher: ChildrenInfoFetcher,
    private val reporter: AnalyticsReporter,
    private val userInfoUseCase: UserInfoUseCase,
    private val features: MegaUserInfoFeature,
    private val database: Database,
    private val localeProvider: LocaleProvider,
) {
    /**
     * SupervisorJob keeps a failure in one fetch coroutine from cancelling its siblings or the
     * scope, so later refreshes can still launch on it.
     */
    private val scope = CoroutineScope(coroutineDispatchers.networkTypedOperations + SupervisorJob())

    /**
     * isForced bypasses the freshness check. The result is the updated account, or null when the
     * stored user info was still fresh and no refresh was attempted.
     */
    @Throws(CommonException::class, JSONException::class, IOException::class, NetworkException::class)
    fun refreshAccount(
        modernAccount: ModernAccount,
        isForced: Boolean,
        event: AccountChangeReason,
    ): ModernAccount? {
        return if (isMegaUserInfoEnabled()) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "starting getAllUserInfo")
            }
            getAllUserInfo(modernAccount, isForced, event)
        } else {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "starting refreshAccountInfoApart")
            }
            refreshAccountInfoApart(modernAccount, isForced, event)
        }
    }

    @Throws(CommonException::class, JSONException::class, IOException::class, NetworkException::class)
    private fun refreshAccountInfoApart(
        modernAccount: ModernAccount,
        ignoreFreshnessPeriod: Boolean,
        accountChangeReason: AccountChangeReason
    ): ModernAccount? {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "refreshModernAccountIfNecessary: refreshing $modernAccount")
        }
        // Children info is started before the freshness check, so it is fetched on every call,
        // even when user info is fresh. Its failures are reported inside the coroutine, and its
        // result is only awaited, never applied to the returned account.
        val freshChildrenInfo = getFreshChildrenInfoAsync(modernAccount)
        val userInfo = modernAccount.userInfo
        val userInfoBody = userInfo.body
        val userInfoTag = userInfo.eTag
        val userInfoTimestamp = userInfo.retrievalTime
        val currentTime = clock.getCurrentTime()
        // Example: retrieval time 1000, period 600. At 1500 the age is 500, so the account is
        // fresh and skipped. At 1600 the age is 600 (>=), so it refreshes. A current time below
        // 1000 (clock moved back) also refreshes.
        if (ignoreFreshnessPeriod || currentTime < userInfoTimestamp || currentTime - userInfoTimestamp >= freshnessPeriod) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "Start refreshing account $modernAccount")
            }
            // Both fetches are launched before runBlocking, so they run concurrently with the
            // children fetch instead of one after another.
            val freshUserInfoAsync = getFreshUserInfoAsync(modernAccount, userInfoTag)
            val freshUpgradeStatusAsync = getFreshUpgradeStatusAsync(modernAccount)

            // Blocks the calling thread until every awaited deferred completes. An exception
            // stored in the user info deferred is rethrown from its await here.
            return runBlocking {
                freshChildrenInfo.await()
                // any() awaits the deferreds in order and stops at the first non-null one.
                // processNewData awaits them again, which returns the same completed value.
                if (hasNewData(freshUserInfoAsync, freshUpgradeStatusAsync)) {
                    processNewData(modernAccount, freshUserInfoAsync, freshUpgradeStatusAsync, accountChangeReason)
                } else {
                    // Reached when neither fetch produced data, so the old body is needed to
                    // rebuild the account; without one this throws IllegalStateException.
                    checkNotNull(userInfoBody) { "no body in this userinfo" }
                    touchAccount(modernAccount, currentTime, userInfoTag, userInfoBody)
                }
            }
        }
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "refreshModernAccountIfNecessary: fresh $modernAccount")
        }
        // The fresh path still waits for the children fetch, so the call never returns while that
        // coroutine is running.
        runBlocking { freshChildrenInfo.await() }
        return null
    }

    private suspend fun processNewData(
        modernAccount: ModernAccount,
        freshUserInfoAsync: Deferred<UserInfo?>,
        freshUpgradeStatusAsync: Deferred<AccountUpgradeStatus?>,
        accountChangeReason: AccountChangeReason
    ): ModernAccount {
        // User info is applied and persisted before the upgrade status, so the stash write
        // receives an account that already carries the new user info.
        var updatedAccount = modernAccount
        updatedAccount = updatedAccount.withUserInfoAsync(freshUserInfoAsync)
        updatedAccount = updatedAccount.withUpgradeStatusAsync(freshUpgradeStatusAsync)
        if (freshUserInfoAsync.hasData()) {
            accountStorage.updateUserInfo(updatedAccount, accountChangeReason)
        }

        // The !! below cannot fail, because hasData just confirmed the awaited value is non-null.
        if (freshUpgradeStatusAsync.hasData()) {
            // The upgrade status is stored as its enum ordinal. Reordering AccountUpgradeStatus constants
            // changes the meaning of values already stored.
            accountStorage.updateStash(
                updatedAccount,
                StashKey.UPGRADE_STATUS to freshUpgradeStatusAsync.await()!!.ordinal.toString()
            )
        }

        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "refreshModernAccountIfNecessary: refreshed $updatedAccount")
        }
        return updatedAccount
    }

    /**
     * Synchronous counterpart of processNewData for values the use case already returned. A null
     * argument leaves that part of the account untouched and skips its storage write.
     */
    private fun applyFreshData(
        modernAccount: ModernAccount,
        freshUserInfoAsync: UserInfo?,
        freshUpgradeStatusAsync: AccountUpgradeStatus?,
        accountChangeReason: AccountChangeReason
    ): ModernAccount {
        var updatedAccount = modernAccount
        updatedAccount = updatedAccount.withUserInfo(freshUserInfoAsync)
        // This only changes the in-memory copy; the updateStash call below is what persists the
        // status.
        updatedAccount = updatedAccount.stashUpgradeStatus(freshUpgradeStatusAsync)
        if (freshUserInfoAsync.isNotNull()) {
            accountStorage.updateUserInfo(updatedAccount, accountChangeReason)
        }

        if (freshUpgradeStatusAsync.isNotNull()) {
            accountStorage.updateStash(
                updatedAccount,
                StashKey.UPGRADE_STATUS to freshUpgradeStatusAsync!!.ordinal.toString()
            )
        }

        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "refreshModernAccountIfNecessary: refreshed $updatedAccount")
        }
        return updatedAccount
    }

    /**
     * A null status returns the receiver unchanged. Otherwise the status ordinal is written under
     * UPGRADE_STATUS in a copied stash.
     */
    private fun ModernAccount.stashUpgradeStatus(upgradeStatus: AccountUpgradeStatus?): ModernAccount =
        upgradeStatus?.let { copy(stash = stash.withValue(StashKey.UPGRADE_STATUS, it.ordinal.toString())) } ?: this

    private suspend fun ModernAccount.withUpgradeStatusAsync(
        upgradeStatusAsync: Deferred<AccountUpgradeStatus?>
    ): ModernAccount =
        upgradeStatusAsync.await()?.let {
            copy(stash = stash.withValue(StashKey.UPGRADE_STATUS, it.ordinal.toString()))
        } ?: this

    private fun ModernAccount.withUserInfo(userInfo: UserInfo?): ModernAccount =
        userInfo?.let { copy(userInfo = it) } ?: this

    private suspend fun ModernAccount.withUserInfoAsync(userInfoAsync: Deferred<UserInfo?>): ModernAccount =
        userInfoAsync.await()?.let { copy(userInfo = it) } ?: this

    /**
     * A deferred counts as new data when its awaited value is non-null. An exception from any
     * awaited deferred propagates to the caller.
     */
    private suspend fun hasNewData(vararg asyncData: Deferred<*>) =
        asyncData.any { it.hasData() }

    private suspend fun Deferred<*>.hasData() = await() != null

    private fun Any?.isNotNull() = this != null

    /**
     * Non-suspending version of hasNewData for plain values: true if at least one argument is
     * non-null.
     */
    private fun hasAnyData(vararg asyncData: Any?) = asyncData.any { it.isNotNull() }

    private fun isMegaUserInfoEnabled() = features.isEnabled

    private fun getAllUserInfo(
        modernAccount: ModernAccount,
        ignoreFreshnessPeriod: Boolean,
        accountChangeReason: AccountChangeReason
    ): ModernAccount? {
        val currentTime = clock.getCurrentTime()
        val userInfo = modernAccount.userInfo
        val userInfoBody = userInfo.body
        val userInfoTag = userInfo.eTag
        val userInfoTimestamp = userInfo.retrievalTime
        // The current locale is converted to a language tag and forwarded to the use case.
        val locale = LocaleHelper.toLanguageTag(localeProvider.getLocale())

        if (!ignoreFreshnessPeriod && currentTime >= userInfoTimestamp) {
            // if time goes back, the account is refreshed regardless of the freshness period
            val freshnessDuration = currentTime - userInfoTimestamp
            // Example: retrieval time 1000, period 600, now 1400. The age is 400 < 600, so null is
            // returned without any network call.
            if (freshnessDuration < freshnessPeriod) {
                if (Logger.isEnabled()) {
                    Logger.log(
                        LogLevel.DEBUG,
                        null,
                        "refreshModernAccountIfNecessary: account $modernAccount userInfoAge: $freshnessDuration to small"
                    )
                }
                return null
            }
        }

        return runBlocking {
            var updatedAccount = modernAccount
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.DEBUG, null, "refreshModernAccount : refreshing $updatedAccount")
            }

            val result = userInfoUseCase.execute(
                UserInfoUseCase.Params(
                    masterUid = modernAccount.masterToken,
                    environment = modernAccount.uid.environment,
                    ifNoneMatchTag = true,
                    updateStorage = true,
                    locale = locale,
                    authToken = modernAccount.userInfo.authToken,
                )
            )

            result.onSuccess {
                val userInfoData = it.userInfo
                val upgradeStatusAsync = it.upgradeStatus
                // The account takes the use case's user info before the branch below decides
                // whether to persist it or touch the account.
                updatedAccount = updatedAccount.copy(userInfo = userInfoData)

                when {
                    // Either value alone being non-null is enough to apply and persist the fresh
                    // data.
                    hasAnyData(userInfoData, upgradeStatusAsync) -> {
                        updatedAccount = applyFreshData(
                            updatedAccount,
                            userInfoData,
                            upgradeStatusAsync,
                            accountChangeReason,
                        )
                    }
                    // Reached only when both results are null. The stored body is reused and only
                    // the retrieval time is renewed.
                    userInfoBody != null -> {
                        updatedAccount = touchAccount(
                            updatedAccount,
                            currentTime,
                            userInfoTag,
                            userInfoBody,
                        )
                    }
                    else -> {
                        // With no fresh data and no stored body, there is nothing to rebuild the
                        // account from, so this throws IllegalStateException out of runBlocking.
                        error("no body in this userinfo")
                    }
                }

                // Additional info is saved only on success, keyed by the account uid, whichever
                // branch above ran.
                database.saveAdditionalInfo(updatedAccount.accountUid, it.additionalInfo)
            }

            result.onFailure {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "getAllUserInfo onFailure:$it")
                }
                // A NotFoundException is handled like "nothing changed": the account is touched.
                // Any other failure is logged and swallowed, and the account is returned as it
                // was.
                if (it is NotFoundException) {
                    checkNotNull(userInfoBody) { "no body in this userinfo" }
                    updatedAccount = touchAccount(
                        updatedAccount,
                        currentTime,
                        userInfoTag,
                        userInfoBody,
                    )
                }
            }

            updatedAccount
        }
    }

    private fun touchAccount(
        modernAccount: ModernAccount,
        currentTime: TimeValue,
        userInfoTag: String?,
        userInfoBody: String
    ): ModernAccount {
        // Builds a metadata-only UserInfo carrying the current time and the old eTag, then
        // persists it. The next freshness check therefore measures age from this moment.
        val userInfo = UserInfo.createMeta(currentTime, userInfoTag)
        accountStorage.touchUserInfo(modernAccount, userInfo)
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "refreshModernAccountIfNecessary: touched $modernAccount")
        }
        // The returned account is rebuilt from the old body combined with the new metadata, so its
        // data is unchanged but its retrieval time is current.
        return modernAccount.copy(userInfo = UserInfo.fromBody(userInfoBody, userInfo))
    }

    private fun getFreshChildrenInfoAsync(modernAccount: ModernAccount) =
        scope.async {
            // The fetcher's Result is kept in the deferred rather than thrown, so awaiting it
            // never fails because of a fetch error.
            childrenInfoFetcher.execute(modernAccount)
                .onFailure {
                    reporter.reportChildrenInfoFailure(it)
                }
        }

    private fun getFreshUpgradeStatusAsync(modernAccount: ModernAccount) =
        scope.async {
            upgradeStatusFetcher.execute(
                UpgradeStatusFetcher.Params(
                    modernAccount.uid,
                    UpgradeType.REGULAR
                )
            )
                .onFailure {
                    // Failures are reported and then turned into null by getOrNull.
                    reporter.reportUpgradeStatusFailure(it)
                }
                .getOrNull()
                .takeIf { it != modernAccount.upgradeStatus }
        }

    @Throws(CommonException::class, Exception::class)
    private fun getFreshUserInfoAsync(modernAccount: ModernAccount, userInfoTag: String?) =
        scope.async {
            getFreshUserInfo(modernAccount, userInfoTag)
        }

    @Throws(CommonException::class, Exception::class)
    private suspend fun getFreshUserInfo(
        modernAccount: ModernAccount,
        userInfoTag: String?
    ): UserInfo? {
        // The stored eTag is sent as ifNoneMatchTag. Fetching is not skipped, and the request is
        // not retried after an unauthorized response.
        return userInfoFetcher.execute(
            UserInfoRequest.Params(
                masterUid = modernAccount.masterToken,
                environment = modernAccount.uid.environment,
                ignoreFetching = false,
                retriableAfterUnauthorized = false,
                locale = null,
                ifNoneMatchTag = userInfoTag
            )
        )
            .fold(
                onSuccess = { it.userInfo },
                onFailure = { throwable ->
                    when (throwable) {
                        // Maps this failure to null, meaning "no new user info", which lets the
                        // caller touch the account instead of failing.
                        NotFoundException -> null
                        is CommonException -> {
                            // The token is invalidated in storage before rethrowing, so the
                            // caller's await fails with the same exception after the invalidation
                            // is recorded.
                            accountStorage.invalidateToken(modernAccount, ReportEvent.REFRESH_MODERN_ACCOUNT)
                            throw throwable
                        }
                        else -> throw throwable
                    }
                }
            )
    }

}
