/*
 * Plays whole sign-in journeys on GlobalRouterActivity opened with default RouterProperties. The
 * first checks a login and password, with a blank-login check and a wrong-password error on the
 * way. The second checks the SmartLock prefill, each button on the identifier page, and a final
 * cancel. The third has a social account finish registration through phone, SMS, password and
 * login. JUnit builds a new instance for each test, so every test gets its own controller, and
 * nothing runs until the test calls setup(). This lets a test add intent extras before the
 * activity is created. waitFor polls, enter types and submits, and error reads the current page's
 * error text. CredentialStore is cleared after each test.
 */
package com.yandex.passport.internal.ui.domik

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.domik.captcha.CaptchaFragment
import com.yandex.passport.internal.ui.domik.identifier.IdentifierFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.phone_number.PhoneNumberFragment
import com.yandex.passport.internal.ui.domik.smsauth.AuthBySmsFragment
import com.yandex.passport.internal.ui.domik.social.chooselogin.ChooseLoginFragment
import com.yandex.passport.internal.ui.domik.social.choosepassword.ChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.social.phone.SocialPhoneFragment
import com.yandex.passport.internal.ui.domik.social.phone.SocialSmsFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.social.AccountSelectionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend
import smartlock.CredentialStore

/** The domik host opened as its callers open it, played as a user signs in. */
@RunWith(RobolectricTestRunner::class)
class DomikSignInTest : WithSignInBackend() {
    /**
     * Only built here, not set up: socialAccountCompletesItsRegistration adds extras to
     * activity.intent first, which works only before setup().
     */
    private val activity = build(
        GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(RuntimeEnvironment.getApplication(), RouterProperties()),
    )

    /**
     * Reads through the controller on every call, so it keeps finding the container after
     * activity.recreate().
     */
    private val page get() = activity.get().supportFragmentManager.findFragmentById(R.id.container)!!

    /**
     * Up to 1000 rounds of looper idle plus a 10 ms sleep, then a hard assertion that the
     * condition holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1000) { if (!condition()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        assertEquals(true, condition())
    }

    private fun enter(field: Int, text: String) {
        page.requireView().findViewById<EditText>(field).setText(text)
        page.requireView().findViewById<TextView>(R.id.button_next).performClick()
    }

    /**
     * Throws if the current page has no R.id.text_error, so call it only on pages that show
     * errors.
     */
    private fun error() = page.requireView().findViewById<TextView>(R.id.text_error).text.toString()

    /**
     * Without this, a login saved in one test would prefill the identifier page of the next.
     */
    @After
    fun forget() = CredentialStore.clear()

    @Test
    fun signsInWithLoginAndPassword() {
        val uid = backend.addAccount("alice", "secret")
        activity.setup()
        waitFor { page.tag == IdentifierFragment.TAG }
        enter(R.id.edit_login, " ")
        // Asserted without waiting, so the blank-login error has to be set during the click
        // itself, before any background work runs.
        assertEquals("Enter your login", error())
        enter(R.id.edit_login, "alice")
        waitFor { page.tag == PasswordFragment.TAG }
        enter(R.id.edit_password, "wrong")
        waitFor { error() == "Wrong password" }
        enter(R.id.edit_password, "secret")
        waitFor { activity.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity.get()).resultCode)
        // The result uid must carry both the PRODUCTION environment and the seeded value.
        assertEquals(Uid(Environment.PRODUCTION, uid), LoginResult.from(shadowOf(activity.get()).resultIntent).uid)
    }

    @Test
    fun identifierPrefillsFromSmartLockAndOpensItsButtons() {
        CredentialStore.save("bob")
        activity.setup()
        waitFor { page.requireView().findViewById<EditText>(R.id.edit_login).text.toString() == "bob" }
        page.requireView().findViewById<EditText>(R.id.edit_login).setText("bo")
        // Recreation runs a full destroy and create, and the idle lets the restored page settle
        // before its field is read.
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("bo", page.requireView().findViewById<EditText>(R.id.edit_login).text.toString()) // not asked again
        enter(R.id.edit_login, "nobody")
        waitFor { error() == "No account with this login" }
        // The account is added while the activity is already running, so the lookup happens at
        // submit time.
        backend.addAccount("carol", "secret", phone = "+79001112233", alias = 10)
        enter(R.id.edit_login, "+79001112233")
        waitFor { page.tag == AuthBySmsFragment.TAG }
        assertEquals(1, backend.outbox("+79001112233").size)
        // Back from the SMS page returns to the identifier page, where the next login is typed.
        activity.get().onBackPressedDispatcher.onBackPressed()
        backend.addAccount("dan", "secret")
        enter(R.id.edit_login, "dan")
        waitFor { page.tag == PasswordFragment.TAG }
        // The error left by the first wrong try can satisfy the second wait at once, so only the
        // following wait confirms that the captcha appeared.
        repeat(2) { enter(R.id.edit_password, "wrong") ; waitFor { error().isNotEmpty() || page.tag == CaptchaFragment.TAG } }
        waitFor { page.tag == CaptchaFragment.TAG }
        // Two backs go from the captcha to the password page and then to the identifier page,
        // which holds the social button clicked next.
        repeat(2) { activity.get().onBackPressedDispatcher.onBackPressed() }
        page.requireView().findViewById<TextView>(R.id.button_social_auth_vk).performClick()
        waitFor { page.tag == AccountSelectionFragment.TAG }
        activity.get().onBackPressedDispatcher.onBackPressed()
        waitFor { page.tag == IdentifierFragment.TAG }
        page.requireView().findViewById<TextView>(R.id.action_registration).performClick()
        waitFor { page.tag == PhoneNumberFragment.TAG }
        activity.get().onBackPressedDispatcher.onBackPressed()
        // The first back leaves the registration page; the second leaves the host, which must then
        // finish with RESULT_CANCELED.
        activity.get().onBackPressedDispatcher.onBackPressed()
        waitFor { activity.get().isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity.get()).resultCode)
    }

    @Test
    fun socialAccountCompletesItsRegistration() {
        val social = backend.storedAccount("social", alias = 6)
        // The stored social account reaches the host as the bundle MasterAccount.Factory.toBundle
        // writes, and that sends the flow straight to SocialPhoneFragment.
        activity.intent.putExtras(Bundle().apply { MasterAccount.Factory.toBundle(this, social) })
        activity.setup()
        waitFor { page is SocialPhoneFragment }
        enter(R.id.edit_phone_number, "+79005551234")
        // Reads the number back from the field, so the outbox lookup uses the text the field holds
        // rather than the typed literal.
        val phone = (page as SocialPhoneFragment).phoneEditText.text.toString()
        waitFor { page.tag == SocialSmsFragment.TAG }
        enter(R.id.edit_code, backend.outbox(phone).last())
        waitFor { page.tag == ChoosePasswordFragment.TAG }
        enter(R.id.edit_password, "s3cret")
        waitFor { page.tag == ChooseLoginFragment.TAG }
        enter(R.id.edit_login, "socialite")
        waitFor { activity.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity.get()).resultCode)
        val component = getPassportProcessGlobalComponent()
        // Checks the server side by logging in with the chosen login and password, then compares
        // alias, phone and the stored account's name in one list so that a single failure shows
        // all three.
        val info = component.backendClient.run { getUserInfo(loginByMailish("socialite", "s3cret")) }
        assertEquals(listOf(1, phone, "socialite"), listOf(info.alias, info.phone, component.accountsRetriever.retrieve().getMasterAccount(social.uid)!!.accountName))
    }
}
