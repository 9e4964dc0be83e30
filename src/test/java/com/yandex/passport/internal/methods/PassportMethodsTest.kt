/*
 * Drives PassportMethods requests through the process-global component's method dispatcher in
 * blocking form, then checks both the returned Result and the account stored locally afterwards.
 * Each test seeds accounts on the backend that WithSignInBackend provides, calls one kind of
 * method, and reads state back through accountsRetriever, the backend client or the upgrade status
 * fetcher. The sync test depends on sync timestamps kept in per-uid preference storage, so its
 * calls must run in the order shown.
 */
package com.yandex.passport.internal.methods

import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.api.Uid
import com.yandex.passport.api.exception.AuthorizationPendingException
import com.yandex.passport.api.exception.InvalidCodeException
import com.yandex.passport.api.exception.InvalidCookieException
import com.yandex.passport.api.exception.InvalidTokenException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportSyncLimitExceededException
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.Environment.PRODUCTION
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.Account
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.methods.requester.requestMethodBlocking
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.upgrader.UpgradeStatusFetcher
import com.yandex.passport.internal.upgrader.UpgradeType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend
import java.net.URL

/** The API methods through the dispatcher the component holds, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PassportMethodsTest : WithSignInBackend() {
    /**
     * A getter rather than a stored field, so every use asks getPassportProcessGlobalComponent
     * again.
     */
    private val component get() = getPassportProcessGlobalComponent()

    /**
     * The blocking request yields a Result: tests call getOrThrow to demand success and
     * exceptionOrNull to check which exception the method reported, so a failing method does not
     * throw out of this helper.
     */
    private fun <T> call(method: PassportMethods<T>) = component.methodDispatcher.requestMethodBlocking(method)

    /**
     * The nullable cast lets an unknown or removed uid come back as null, which
     * removeAccountDropsIt relies on; the callers that expect an account add !! themselves.
     */
    private fun stored(uid: Uid) = component.accountsRetriever.retrieve().findByUid(uid) as ModernAccount?

    @Test
    fun loginGivesTheStoredAccount() {
        val uid = backend.storedAccount("amy").uid
        // Logging in with a new account name returns an Account carrying that name, and the stored
        // account takes the same name.
        assertEquals(Account(uid, "amy.work"), call(PassportMethods.LoginMethod(uid, "amy.work")).getOrThrow())
        assertEquals("amy.work", stored(uid)!!.accountName)
        // A uid with no stored account is reported as PassportAccountNotFoundException inside the
        // Result.
        assertTrue(call(PassportMethods.LoginMethod(Uid(PRODUCTION, 1), "x")).exceptionOrNull() is PassportAccountNotFoundException)
    }

    @Test
    fun removeAccountDropsIt() {
        val uid = backend.storedAccount("rod").uid
        // Only the Result's success is demanded here; the removal itself is checked through the
        // local store.
        call(PassportMethods.RemoveAccountMethod(uid)).getOrThrow()
        assertNull(stored(uid))
    }

    @Test
    fun syncRefreshesTheAccountTenTimesAWindow() {
        val account = backend.storedAccount("syd")
        val client = component.backendClient
        // The first name is changed on the backend first, so the sync that follows has a new value
        // to pull into the stored user info.
        client.updatePersonProfile(client.getTrackWithUid(account.masterToken), account.masterToken, PersonProfile(null, "Sid", null, null, null, null))
        call(PassportMethods.PerformSyncMethod(account.uid)).getOrThrow()
        assertEquals("Sid", JSONObject(stored(account.uid)!!.userInfo.body).getString("firstname"))
        // This sync and the nine more here make ten inside the window, so the eleventh call is
        // refused with PassportSyncLimitExceededException.
        repeat(9) { call(PassportMethods.PerformSyncMethod(account.uid)).getOrThrow() }
        assertTrue(call(PassportMethods.PerformSyncMethod(account.uid)).exceptionOrNull() is PassportSyncLimitExceededException)
        // syncs a day ago are out of the window
        component.preferenceStorage.getUidPreferences(account.uid).syncTimestamps = List(10) { System.currentTimeMillis() - 25 * 3_600_000L }
        // All ten timestamps now lie 25 hours back (25 * 3_600_000 ms), so none counts against the
        // limit and this sync succeeds again.
        call(PassportMethods.PerformSyncMethod(account.uid)).getOrThrow()
    }

    @Test
    fun authorizeByCodeCookieAndDeviceCode() {
        // Passes only when the method answers with the expected login and an account with the
        // returned uid is then stored locally.
        fun check(login: String, method: PassportMethods<Account>) {
            val account = call(method).getOrThrow()
            assertEquals(login, account.name)
            assertEquals(account.uid, stored(account.uid)!!.uid)
        }
        val client = component.backendClient
        backend.addAccount("cody", "pw")
        val token = client.loginByMailish("cody", "pw")
        // Asks for the login:info scope for "app" with response type "code"; the requestId it
        // returns is what createLoginSdkToken turns into a code.
        val request = client.getExternalApplicationPermissions(token, "app", listOf("login:info"), "en", "code", null, null, null).requestId
        val code = PassportMethods.AuthorizeByCodeMethod(Code(PRODUCTION, client.createLoginSdkToken(token, request).code!!, 600))
        check("cody", code)
        assertTrue(call(code).exceptionOrNull() is InvalidCodeException) // used

        backend.addAccount("coco", "pw")
        // The cookie path: start authorization for the login, enter its password on that track,
        // then load the frontend authorization page for the track and take its Set-Cookie header
        // as the session cookie.
        val track = client.startAuthorization("coco", false, false, null, "en", null, null, null).trackId
        backend.enterPassword(track, "pw")
        val page = component.clientChooser.getFrontendClient(PRODUCTION).getAuthorizationUrl(track, "")
        val cookie = URL(page.toString()).openConnection().getHeaderField("Set-Cookie")
        check("coco", PassportMethods.AuthorizeByCookieMethod(Cookie(PRODUCTION, cookie)))
        // A cookie the backend does not know is reported as InvalidCookieException.
        assertTrue(call(PassportMethods.AuthorizeByCookieMethod(Cookie(PRODUCTION, "Session_id=none"))).exceptionOrNull() is InvalidCookieException)

        val uid = backend.addAccount("dev", "pw")
        val deviceCode = PassportMethods.AuthorizeByDeviceCodeMethod(backend.newDeviceCode(), null)
        // Before approval the device code is only pending, reported as
        // AuthorizationPendingException rather than as a failure of another kind.
        assertTrue(call(deviceCode).exceptionOrNull() is AuthorizationPendingException)
        backend.approveDeviceCode(deviceCode.deviceCode, uid)
        check("dev", deviceCode)
        // After a successful exchange the same device code fails with InvalidTokenException whose
        // message is "invalid_token".
        assertEquals("invalid_token", (call(deviceCode).exceptionOrNull() as InvalidTokenException).message) // used
    }

    @Test
    fun upgradeDeclinedIsRecorded() {
        val uid = backend.storedAccount("lea", alias = 5).uid
        // Asks the fetcher through blockingGet on every call, so it reads the backend's current
        // status rather than the stored account.
        fun backendStatus() = blockingGet { component.upgradeStatusFetcher.execute(UpgradeStatusFetcher.Params(uid, UpgradeType.REGULAR)) }.getOrThrow()
        assertEquals(AccountUpgradeStatus.NEEDED, backendStatus())
        call(PassportMethods.AccountUpgradeDeclinedMethod(uid)).getOrThrow()
        // Declining moves the status from NEEDED to SKIPPED both on the backend and on the locally
        // stored account.
        assertEquals(AccountUpgradeStatus.SKIPPED, backendStatus())
        assertEquals(AccountUpgradeStatus.SKIPPED, stored(uid)!!.upgradeStatus)
    }
}
