/*
 * Opens AuthSdkActivity for a client asking two scopes, then checks the permission screen, the
 * code it returns, the account chooser and the retry after a backend error. The activity field is
 * replaced by each open, and async work is waited for by idling the main looper. With several
 * stored accounts the screen first starts an account chooser, which choose answers.
 */
package com.yandex.passport.internal.ui.authsdk

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.yandex.passport.R
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.storedAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class AuthSdkActivityTest : WithSignInBackend() {
    /**
     * Set by open; each later open replaces it with a new activity.
     */
    private lateinit var activity: AuthSdkActivity

    /**
     * Stores the given logins on the backend before building the screen; open() with no logins
     * reuses accounts already stored.
     */
    private fun open(vararg logins: String) {
        logins.forEach { backend.storedAccount(it) }
        // Client "app.client" asks for login:email and login:info with response type "code".
        val properties = AuthSdkProperties("app.client", listOf("login:email", "login:info"), "code")
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthSdkActivity::class.java).putExtras(properties.toBundle())
        activity = build(AuthSdkActivity::class.java, intent).setup().get()
    }

    /**
     * Up to 1000 rounds of 10 ms with no final assertion; a timeout surfaces in the next check.
     */
    private fun waitFor(done: () -> Boolean) = repeat(1000) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The permission list counts as shown once layout_content is visible.
     */
    private fun waitForPermissions() = waitFor { activity.findViewById<View>(R.id.layout_content).isShown }

    /**
     * Idles the main looper after the click so the click's effects have run before the next check.
     */
    private fun tap(id: Int) = activity.findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    /** The user picks [login] in the account choice the screen started. */
    private fun choose(login: String?) {
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        val data = Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, login)
        // A null login answers the chooser with RESULT_CANCELED and no account name.
        shadowOf(activity).receiveResult(chooser, if (login == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }

    @Test
    fun theScreenListsTheScopesAskedForTheAccount() {
        open("alice")
        waitForPermissions()
        // With a single stored account the screen goes straight to permissions for it, without a
        // chooser.
        assertEquals("app.client asks for access to the account alice", text(R.id.text_title))
        val scopes = activity.findViewById<ViewGroup>(R.id.layout_scopes).children.map { (it as TextView).text.toString() }
        // Scope rows appear in the order the properties list them.
        assertEquals(listOf("login:email", "login:info"), scopes.toList())
    }

    @Test
    fun acceptReturnsTheCodeForTheCaller() {
        open("bob")
        waitForPermissions()
        tap(R.id.button_accept)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        val component = getPassportProcessGlobalComponent()
        // The returned code is exchanged on the backend; the uid it signs in must equal the uid
        // extra of the result.
        val signedIn = component.backend.execute(component.backend.requester.authorizeByCode(result.getStringExtra("code")!!, null))
        assertEquals(result.getLongExtra("uid", 0), signedIn.getLong("uid"))
    }

    @Test
    fun changeAccountChoosesAnotherAndCloseCancels() {
        open("carol", "dave")
        // Two stored accounts make the screen start a chooser before anything else.
        choose("dave")
        waitForPermissions()
        assertTrue(text(R.id.text_title).endsWith("dave"))
        shadowOf(activity).clickMenuItem(R.id.action_change_account)
        shadowOf(Looper.getMainLooper()).idle()
        choose(null)
        // Cancelling the chooser after a change of account keeps the screen open on the current
        // account.
        assertFalse(activity.isFinishing)
        tap(R.id.button_cancel)
        waitFor { activity.isFinishing }
        // The cancel button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aFailureCanBeRetriedAndScopesGrantedAreNotAskedAgain() {
        open("erin")
        waitForPermissions()
        tap(R.id.button_accept)
        waitFor { activity.isFinishing }
        // The next request fails with app_id.not_matched, which the screen shows as the developer
        // error message.
        backend.failNext("app_id.not_matched", 1)
        // No logins: erin is still stored from the first open.
        open()
        waitFor { activity.findViewById<View>(R.id.layout_error).isShown }
        assertEquals(activity.getString(R.string.passport_error_auth_sdk_developer_error), text(R.id.text_error))
        tap(R.id.button_retry)
        waitFor { activity.isFinishing }
        // After the retry the screen finishes with RESULT_OK without another tap on accept, as
        // erin already granted these scopes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
