/*
 * Drives GlobalRouterActivity under Robolectric through the sign-in steps that follow the login
 * page: a captcha after wrong passwords, a one-time password, an SMS code with a resend, and
 * relogin routing that depends on the kind of account. Each test first seeds accounts in backend.
 * It then opens the host with open, types and submits through enter, and polls with waitFor until
 * the expected fragment tag or view state shows in R.id.container. Codes the user would receive,
 * such as the captcha answer and SMS texts, are read back from backend. signedIn ends each
 * successful flow by matching the finished activity's result uid with the seeded one.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.domik.captcha.CaptchaFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountIntroFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountMessageSentFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.smsauth.AuthBySmsFragment
import com.yandex.passport.internal.ui.domik.totp.TotpFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

/** The sign-in's further steps in the domik host: captcha, one-time password, SMS code, relogin. */
@RunWith(RobolectricTestRunner::class)
class DomikSignInStepsTest : WithSignInBackend() {
    /**
     * Each open call reassigns this, so page and signedIn always look at the activity opened last.
     */
    private lateinit var activity: GlobalRouterActivity
    /**
     * The fragment currently filling R.id.container; the !! throws if nothing is attached yet, so
     * use it only after open.
     */
    private val page get() = activity.supportFragmentManager.findFragmentById(R.id.container)!!

    private fun open(login: String? = null) {
        // a relogin as AccountNotAuthorizedActivity opens it: the account (here not stored) and its login
        val properties = RouterProperties(selectedUid = login?.let { Uid(Environment.PRODUCTION, 1) }, displayAccountWithLoginHint = login)
        // setup() runs create, start and resume, so the first page can be attached before the test
        // waits for it.
        activity = build(GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(RuntimeEnvironment.getApplication(), properties)).setup().get()
    }

    /**
     * Up to 1000 rounds, each idling the main looper and sleeping 10 ms while the condition is
     * false, so background work on other threads gets real time to finish; the final assertEquals
     * fails the test if it never held. With no tag given, the default condition compares page.tag
     * with null.
     */
    private fun waitFor(tag: String? = null, condition: () -> Boolean = { page.tag == tag }) {
        repeat(1000) { if (!condition()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        assertEquals(true, condition())
    }

    /**
     * Both lookups go through page at call time, so the field and button_next belong to the same
     * fragment as long as no transition happens between the two lines.
     */
    private fun enter(field: Int, text: String) {
        page.requireView().findViewById<EditText>(field).setText(text)
        page.requireView().findViewById<TextView>(R.id.button_next).performClick()
    }

    /**
     * Passes only once the activity is finishing and the LoginResult built from its result intent
     * carries the expected uid value.
     */
    private fun signedIn(uid: Long) = waitFor { activity.isFinishing && LoginResult.from(shadowOf(activity).resultIntent).uid.value == uid }

    @Test
    fun captchaThenOneTimePassword() {
        // The account has a one-time password seed, so once the password is accepted the flow must
        // reach TotpFragment.
        val uid = backend.addAccount("erin", "secret", totp = "314159")
        open()
        enter(R.id.edit_login, "erin")
        waitFor(PasswordFragment.TAG)
        enter(R.id.edit_password, "wrong")
        enter(R.id.edit_password, "wrong")
        // Two wrong passwords in a row are enough to bring up the captcha.
        waitFor(CaptchaFragment.TAG)
        // Back leaves the captcha page for the password page, where the right password is tried
        // next and still gets the captcha.
        activity.onBackPressedDispatcher.onBackPressed()
        enter(R.id.edit_password, "secret")
        // Waits for the image as well as the tag, because the answer read from backend on the next
        // line must match the captcha that was actually issued.
        waitFor { page.tag == CaptchaFragment.TAG && page.requireView().findViewById<ImageView>(R.id.image_captcha).drawable != null }
        enter(R.id.edit_captcha, backend.captcha()!!)
        waitFor(TotpFragment.TAG)
        enter(R.id.edit_totp, "000000")
        // A wrong code keeps the TOTP page and only sets the error text, so the right code can be
        // typed into the same field.
        waitFor { page.requireView().findViewById<TextView>(R.id.text_error).text.toString() == "Wrong one-time password" }
        enter(R.id.edit_totp, "314159")
        signedIn(uid)
    }

    @Test
    fun smsCode() {
        val phone = "+79001112244"
        val uid = backend.addAccount("sam", "secret", phone = phone, alias = 10)
        open()
        // The phone number itself is typed as the login, which leads to the SMS page rather than
        // the password page.
        enter(R.id.edit_login, phone)
        waitFor(AuthBySmsFragment.TAG)
        val resend = { page.requireView().findViewById<TextView>(R.id.button_resend) }
        // the wait starts once the code is sent, in the background
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); resend().isEnabled }
        resend().performClick()
        // Two messages: the one sent on arrival at the page plus the resend.
        waitFor { backend.outbox(phone).size == 2 }
        enter(R.id.edit_code, "0")
        waitFor { page.requireView().findViewById<TextView>(R.id.text_error).text.toString() == "Wrong code" }
        // last() picks the code from the resend, so this check depends on the newest code being
        // accepted.
        enter(R.id.edit_code, backend.outbox(phone).last())
        signedIn(uid)
    }

    @Test
    fun reloginGoesTheAccountsWay() {
        backend.addAccount("rita", "secret")
        backend.addAccount("pia", "secret", phone = "+79001112255", alias = 10)
        backend.addAccount("mira", "")
        backend.addAccount("lita", "secret", alias = 5)
        // Each relogin opens a fresh activity, and the asserted next page follows the account: a
        // password account gets PasswordFragment, the phone alias gets AuthBySmsFragment, the
        // account with an empty password gets the message-sent page, and the alias 5 account gets
        // the intro page.
        mapOf("rita" to PasswordFragment.TAG, "+79001112255" to AuthBySmsFragment.TAG, "mira" to LiteAccountMessageSentFragment.TAG, "lita" to LiteAccountIntroFragment.TAG)
            .forEach { (login, next) -> open(login); waitFor(next) }
        // Only the empty-password relogin sends anything, and exactly one message.
        assertEquals(1, backend.outbox("mira").size)
    }
}
