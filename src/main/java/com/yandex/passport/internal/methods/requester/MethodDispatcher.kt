/*
 * Runs an SDK API method: execute moves to the IO dispatcher, records the method with the diary
 * recorder, then hands it to the injected performer for its PassportMethods subclass and returns
 * that performer's Result unchanged. There is one performer field per subclass. The when over the
 * sealed class is used as an expression, so it must be exhaustive: a new subclass fails to compile
 * until it gets a branch here.
 */
package com.yandex.passport.internal.methods.requester

import com.yandex.passport.internal.methods.PassportMethods
import com.yandex.passport.internal.methods.performer.AuthorizeByCodePerformer
import com.yandex.passport.internal.methods.performer.AuthorizeByCookiePerformer
import com.yandex.passport.internal.methods.performer.AuthorizeByDeviceCodePerformer
import com.yandex.passport.internal.methods.performer.LoginPerformer
import com.yandex.passport.internal.methods.performer.OnAccountUpgradeDeclinedPerformer
import com.yandex.passport.internal.methods.performer.PerformSyncPerformer
import com.yandex.passport.internal.methods.performer.RemoveAccountPerformer
import com.yandex.passport.internal.report.diary.DiaryRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The API methods' dispatcher: records each method in the diary and hands it to its performer, off the main thread. */
class MethodDispatcher internal constructor(
    private val login: LoginPerformer,
    private val removeAccount: RemoveAccountPerformer,
    private val performSync: PerformSyncPerformer,
    private val upgradeDeclined: OnAccountUpgradeDeclinedPerformer,
    private val authorizeByCode: AuthorizeByCodePerformer,
    private val authorizeByCookie: AuthorizeByCookiePerformer,
    private val authorizeByDeviceCode: AuthorizeByDeviceCodePerformer,
    private val diaryRecorder: DiaryRecorder,
) {
    /**
     * The cast is unchecked because of erasure: the branches only share the type Result of Any, so
     * a performer giving the wrong type would fail only where the caller reads the value.
     */
    @Suppress("UNCHECKED_CAST") // each method's T is the one its performer gives
    suspend fun <T> execute(method: PassportMethods<T>): Result<T> = withContext(Dispatchers.IO) {
        // Recording comes first, so a method is recorded even when its performer then fails; if
        // recording throws, no performer runs.
        diaryRecorder.recordMethod(method)
        when (method) {
            is PassportMethods.LoginMethod -> login.performMethod(method)
            is PassportMethods.RemoveAccountMethod -> removeAccount.performMethod(method)
            is PassportMethods.PerformSyncMethod -> performSync.performMethod(method)
            is PassportMethods.AccountUpgradeDeclinedMethod -> upgradeDeclined.performMethod(method)
            is PassportMethods.AuthorizeByCodeMethod -> authorizeByCode.performMethod(method)
            is PassportMethods.AuthorizeByCookieMethod -> authorizeByCookie.performMethod(method)
            is PassportMethods.AuthorizeByDeviceCodeMethod -> authorizeByDeviceCode.performMethod(method)
        } as Result<T>
    }
}
