/*
 * Drives the mail-settings sign-in screen through its steps under Robolectric, against the sign-in
 * backend the base class starts. Each test types into the current step's fields, presses next,
 * then polls the main looper until the screen reaches the expected state. One test checks that a
 * well-known address is answered without asking the backend. The others reach the outgoing-server
 * step by way of toSmtpStep, then either finish signing in or show an error.
 */
package com.yandex.passport.internal.ui.social.gimap

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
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
class MailGIMAPActivityTest : WithSignInBackend() {
    /**
     * Built on first use, so a test can clear or prime the backend before the screen exists and
     * sends its first request.
     */
    private val activity by lazy {
        val intent = MailGIMAPActivity.createIntent(RuntimeEnvironment.getApplication(), LoginProperties.Builder().build(), null)
        build(MailGIMAPActivity::class.java, intent).setup().get()
    }

    /**
     * Makes up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all.
     * Rounds after done turns true cost nothing. If done never turns true it returns without
     * failing, so the assertions that follow report the timeout.
     */
    private fun waitFor(done: () -> Boolean) = repeat(1000) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }

    private fun field(id: Int): EditText = activity.findViewById(id)

    /**
     * Sets only the fields given a value and leaves the others as they are, then clicks next. It
     * runs the main looper once so the click's immediate work is done before the caller waits.
     */
    private fun next(email: String? = null, password: String? = null, host: String? = null) {
        email?.let { field(R.id.gimap_edit_email).setText(it) }
        password?.let { field(R.id.gimap_edit_password).setText(it) }
        host?.let { field(R.id.gimap_edit_host).setText(it) }
        activity.findViewById<View>(R.id.gimap_button_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The address, then the password (the backend fails to find the servers), then the IMAP step's host. */
    private fun toSmtpStep(email: String) {
        // Registers the mailbox with password pw and servers on mail.corp.test at ports 993 and
        // 465.
        backend.addMailbox(email, "pw", "mail.corp.test:993", "mail.corp.test:465")
        next(email)
        waitFor { field(R.id.gimap_edit_password).isShown }
        next(password = "pw")
        waitFor { activity.findViewById<View>(R.id.gimap_edit_host) != null }
        // The suggested host comes from the address's domain: corp.test gives imap.corp.test,
        // which has to be replaced with mail.corp.test to match the mailbox.
        assertEquals("imap.corp.test", field(R.id.gimap_edit_host).text.toString())
        next(host = "mail.corp.test")
        // Once the incoming host is accepted, the screen is on the outgoing step, whose port field
        // already reads 465.
        assertEquals("465", field(R.id.gimap_input_port).text.toString())
    }

    @Test
    fun aKnownDomainResolvesLocally() {
        // Clears the recorded request paths so the check at the end sees only what this test sent.
        backend.paths.clear()
        next("me@gmail.com")
        waitFor { activity.isFinishing }
        assertEquals(MailGIMAPActivity.RESULT_LOGIN_TYPE, shadowOf(activity).resultCode)
        assertEquals("GOOGLE", shadowOf(activity).resultIntent.getStringExtra(MailGIMAPActivity.KEY_LOGIN_TYPE))
        // The screen answered the known domain with a login-type result and never requested the
        // provider lookup.
        assertFalse("mail/provider" in backend.paths)
    }

    @Test
    fun imapThenSmtpSettingsSignInAMailAccount() {
        toSmtpStep("bea@corp.test")
        // Unlike the known domain, an unknown one is looked up on the backend before the settings
        // steps.
        assertTrue("mail/provider" in backend.paths)
        next(host = "mail.corp.test")
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val uid = LoginResult.from(shadowOf(activity).resultIntent).uid
        // The uid in the result must name a stored account whose name is the address that was
        // entered.
        assertEquals("bea@corp.test", getPassportProcessGlobalComponent().accountsRetriever.retrieve().findByUid(uid)!!.accountName)
    }

    @Test
    fun aWrongSettingShowsTheSnackbarError() {
        toSmtpStep("cid@corp.test")
        // Presses next without typing mail.corp.test as the outgoing host, so the settings don't
        // match the mailbox and the connect error appears in a snackbar.
        next()
        waitFor { activity.findViewById<View>(R.id.snackbar_text) != null }
        assertEquals(activity.getString(R.string.passport_gimap_err_smtp_connect), activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
    }
}
