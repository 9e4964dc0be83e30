/*
 * Exercises the lite path on GlobalRouterActivity. The user goes from the identifier page to
 * LiteAccountIntroFragment and then to LiteAccountMessageSentFragment once a magic link is sent.
 * After that, backend.confirmMagicLink either completes the sign-in or leads into the lite
 * registration pages. Those pages are switched on by flag, which writes debug-panel preferences
 * before the flow starts. sendLink is the shared prefix: it sets up the activity, walks to the
 * message-sent page and checks that exactly one message went out. stored then finds the saved
 * account by login. waitFor here advances the looper clock by 100 ms per round, so delayed
 * main-thread work runs during the wait.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.identifier.IdentifierFragment
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.ChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneFragment
import com.yandex.passport.internal.ui.domik.litereg.sms.SmsRegFragment
import com.yandex.passport.internal.ui.domik.litereg.username.UsernameRegFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

/** Lite sign-in by magic link and the lite registration, played on the domik host against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DomikLiteTest : WithSignInBackend() {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = build(GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(app, RouterProperties()))
    /**
     * Nullable, unlike in the sibling tests, so conditions written as page?.tag can run before any
     * fragment is attached without throwing.
     */
    private val page get() = activity.get().supportFragmentManager.findFragmentById(R.id.container)

    private fun waitFor(condition: () -> Boolean) {
        // At most 300 rounds, each moving the main looper clock 100 ms ahead and sleeping 10 ms in
        // real time, which gives at most 30 simulated seconds before the assertion fails.
        repeat(300) { if (!condition()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)).also { Thread.sleep(10) } }
        assertTrue(condition())
    }

    /**
     * Typed as TextView so one accessor serves edit fields and buttons, and the unsubscribe box
     * can be cast to CheckBox.
     */
    private fun view(id: Int) = page!!.requireView().findViewById<TextView>(id)

    /**
     * Called with no pairs it only clicks button_next, which is how the intro page is submitted.
     */
    private fun enter(vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> view(id).text = text }
        view(R.id.button_next).performClick()
    }

    private fun sendLink(login: String, unsubscribe: Boolean = false) {
        activity.setup()
        waitFor { page?.tag == IdentifierFragment.TAG }
        enter(R.id.edit_login to login)
        waitFor { page?.tag == LiteAccountIntroFragment.TAG }
        (view(R.id.checkbox_unsubscribe_mailing) as CheckBox).isChecked = unsubscribe
        enter()
        waitFor { page?.tag == LiteAccountMessageSentFragment.TAG }
        // sendLink calls setup(), so each test can call it only once.
        assertEquals(1, backend.outbox(login).size)
    }

    /**
     * Stores "1" under lite_reg_optional_ plus the page name; commit() writes synchronously, so
     * the flag is in place before sendLink starts the activity.
     */
    private fun flag(data: String) = app.getSharedPreferences("passport_debug_panel", 0).edit().putString("lite_reg_optional_$data", "1").commit()

    /**
     * Returns the first stored master account with that login, or null when none is stored.
     */
    private fun stored(login: String) = getPassportProcessGlobalComponent().accountsRetriever.retrieve().masterAccounts.find { it.login == login }

    @Test
    fun magicLinkSignsInAndItsPageOpensTheMailAppsOrTheBrowser() {
        val mail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.mail"; name = "org.mail.Inbox" } }
        // The same fake mail app resolves both the email-app launcher intent and a view of
        // backend.url, so both buttons on the message-sent page have a target.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), mail)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(backend.url)), mail)
        val uid = backend.addAccount("mia@mail.ru", "")
        sendLink("mia@mail.ru", unsubscribe = true)
        assertEquals(MailingSubscription.UNSUBSCRIBED, (page as BaseDomikFragment<*, *>).currentTrack.properties.mailingSubscription)
        view(R.id.button_next).performClick()
        // button_next on the message-sent page starts BottomSheetActivity rather than opening the
        // mail app directly.
        assertEquals(BottomSheetActivity::class.java.name, shadowOf(activity.get()).nextStartedActivity.component!!.className)
        view(R.id.button_browser).performClick()
        assertEquals(backend.url, shadowOf(activity.get()).nextStartedActivity.dataString)
        // The sign-in finishes only after the link is confirmed on the backend, while the activity
        // is still open on the message-sent page.
        assertTrue(backend.confirmMagicLink("mia@mail.ru"))
        waitFor { activity.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity.get()).resultCode)
        assertEquals(uid, LoginResult.from(shadowOf(activity.get()).resultIntent).uid.value)
    }

    @Test
    fun liteRegistrationAsksPhoneThenNameThenPassword() {
        // All three flags are on, so the flow must pass through the phone, name and password pages
        // in that order.
        listOf("phone", "name", "password").forEach { flag(it) }
        backend.addAccount("leo@mail.ru", "", alias = 5)
        sendLink("leo@mail.ru")
        backend.confirmMagicLink("leo@mail.ru")
        waitFor { page?.tag == LiteRegPhoneFragment.TAG }
        enter(R.id.edit_phone_number to "+79001234567")
        waitFor { page?.tag == SmsRegFragment.TAG }
        // The track holds the number in the form it was sent to, and the outbox is keyed by that
        // form.
        val phone = (page as BaseDomikFragment<*, *>).currentTrack.phoneNumber!!
        enter(R.id.edit_code to backend.outbox(phone).last())
        waitFor { page?.tag == UsernameRegFragment.TAG }
        enter(R.id.edit_first_name to "Leo", R.id.edit_last_name to "Lee")
        waitFor { page?.tag == ChoosePasswordFragment.TAG }
        assertEquals(View.VISIBLE, view(R.id.button_skip).visibility)
        enter(R.id.edit_password to "secret")
        // Waits only until the password page is left, then checks what was stored.
        waitFor { page?.tag != ChoosePasswordFragment.TAG }
        // First and last name are joined with one space into the display name.
        assertEquals("Leo Lee" to phone, stored("leo@mail.ru")!!.info.run { displayName to phone })
        // No assertion: the login throws if the chosen password was not saved.
        getPassportProcessGlobalComponent().backendClient.loginByMailish("leo@mail.ru", "secret")
    }

    @Test
    fun liteRegistrationIsSkipped() {
        // Only the phone page is on, so skipping it ends the registration, and the display name
        // falls back to the login.
        flag("phone")
        backend.addAccount("kim@mail.ru", "", alias = 5)
        sendLink("kim@mail.ru")
        backend.confirmMagicLink("kim@mail.ru")
        waitFor { page?.tag == LiteRegPhoneFragment.TAG }
        view(R.id.button_skip).performClick()
        waitFor { page?.tag != LiteRegPhoneFragment.TAG }
        assertEquals("kim@mail.ru", stored("kim@mail.ru")!!.info.displayName)
    }
}
