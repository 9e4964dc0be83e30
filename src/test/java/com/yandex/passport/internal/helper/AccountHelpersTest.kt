/*
 * Exercises passport helpers that work on a stored account: profile read and write, auth URLs,
 * refreshing aged user info, and the current-account tracker. Every account comes from
 * storedAccount. Checks reread the account from the accounts retriever, so they see what was
 * persisted, not just the object a call returned.
 */
package com.yandex.passport.internal.helper

import android.net.Uri
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.Uid
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.Environment.PRODUCTION
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.Analytics.AccountChangeReason
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.storedAccount
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend
import java.net.URL
import time.TimeValue

/** Profile, auth URLs, account refresh and the current account, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountHelpersTest : WithSignInBackend() {
    /**
     * A getter, so each use fetches the component current at that moment instead of one captured
     * when the test object was built.
     */
    private val component get() = getPassportProcessGlobalComponent()

    /**
     * The cast fails if the uid has no stored account or the account is not a ModernAccount.
     */
    private fun stored(uid: Uid) = component.accountsRetriever.retrieve().findByUid(uid) as ModernAccount

    /**
     * Reads firstname from the raw user-info JSON body that the stored account keeps.
     */
    private fun ModernAccount.firstName() = JSONObject(userInfo.body).getString("firstname")

    @Test
    fun personProfileAndAuthUrls() {
        val helper = component.personProfileHelper
        val uid = backend.storedAccount("pia").uid
        val profile = helper.getPersonProfile(uid, false, false)
        assertEquals("pia", profile.firstName)
        helper.updatePersonProfile(uid, profile.copy(firstName = "Pip"))
        assertEquals("Pip", helper.getPersonProfile(uid, false, false).firstName)
        // The profile update also reached the locally stored account.
        assertEquals("Pip", stored(uid).firstName()) // synced

        val backendHost = Uri.parse(backend.url).encodedAuthority
        // Both URLs point at the backend's host, and opening each returns a Session_id cookie.
        for (url in listOf(helper.getAuthUrlForUid(uid), helper.getReturnAuthUrl(uid, "https://back.test/"))) {
            assertEquals(backendHost, url.encodedAuthority)
            assertTrue(URL(url.toString()).openConnection().getHeaderField("Set-Cookie").startsWith("Session_id=")) // the page signs in
        }
        // Production uid 1 was never stored, so both helpers throw account-not-found.
        val unknown = Uid(PRODUCTION, 1)
        assertThrows(PassportAccountNotFoundException::class.java) { helper.getAuthUrlForUid(unknown) }
        assertThrows(PassportAccountNotFoundException::class.java) { helper.getPersonProfile(unknown, false, false) }
    }

    @Test
    fun refreshAccount() {
        val uid = backend.storedAccount("rex").uid
        val token = stored(uid).masterToken
        val client = component.backendClient
        fun rename(name: String) = client.updatePersonProfile(client.getTrackWithUid(token), token, PersonProfile(null, name, null, null, null, null))
        // age rewrites the stored user-info meta with retrieval time 5 and the current eTag. That
        // makes the info old enough for refresh to go to the backend, while the eTag still lets
        // the backend answer "unchanged".
        fun age() = stored(uid).let { component.accountsUpdater.touchUserInfo(it, UserInfo.createMeta(TimeValue(5), it.userInfo.eTag)) }
        fun refresh() = component.modernAccountRefresher.refreshAccount(stored(uid), false, AccountChangeReason("test"))

        // refresh returns null when it did nothing, as for an account that was just stored.
        assertNull(refresh()) // fresh
        rename("Rey")
        age()
        assertEquals("Rey", refresh()!!.firstName())
        assertEquals("Rey", stored(uid).firstName()) // stale: updated
        age()
        assertEquals("Rey", refresh()!!.firstName())
        // Nothing changed since the last fetch, yet refresh returns an account and the stored
        // retrieval time moves past 5.
        assertTrue(stored(uid).userInfo.retrievalTime > TimeValue(5)) // unchanged (304): touched

        // With the mega_user_info override on, a refresh also stores additional_info in the
        // account manager. The override is cleared at the end of this block so the token checks
        // below run without it.
        component.experimentsOverrides.setOverride("mega_user_info", "1") // one request for all
        rename("Roy")
        age()
        assertEquals("Roy", refresh()!!.firstName())
        assertEquals("Roy", stored(uid).firstName())
        assertEquals("""{"children":[]}""", component.accountsRetriever.accountManager.getUserData(stored(uid).androidAccount, "additional_info"))
        age()
        assertTrue(refresh()!!.userInfo.retrievalTime > TimeValue(5)) // unchanged: the account given back is touched too
        component.experimentsOverrides.setOverride("mega_user_info", null)

        // Once the token is revoked, refresh throws and the stored master token is emptied.
        client.revokeToken(token)
        age()
        assertThrows(CommonException::class.java) { refresh() }
        assertEquals("", stored(uid).masterToken.value) // invalidated
    }

    @Test
    fun currentAccountLoadsSwitchesAndClears() {
        val tracker = component.currentAccountTracker
        val first = backend.storedAccount("cat")
        val second = backend.storedAccount("cub")
        assertFalse(tracker.hasAccount())
        // Switching to a stored uid loads that account; switching to an unknown uid makes the
        // current account null.
        tracker.switchUid(first.uid)
        assertEquals(first.uid, tracker.getCurrentAccount().value!!.uid)
        tracker.switchUid(Uid(PRODUCTION, 1))
        assertNull(tracker.getCurrentAccount().value)
        component.preferenceStorage.setCurrentMasterToken(second.masterToken) // the stored uid has no account: by token
        // The stored uid has no account, so loadCurrentAccount resolves the account through the
        // stored master token and returns second.
        assertEquals(second.uid, tracker.loadCurrentAccount()!!.uid)
        // clear empties both hasAccount and the current-account value.
        tracker.clear()
        assertFalse(tracker.hasAccount())
        assertNull(tracker.getCurrentAccount().value)
    }
}
