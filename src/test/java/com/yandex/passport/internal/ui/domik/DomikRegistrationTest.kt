/*
 * Exercises phone registration in GlobalRouterActivity end to end, and the choice
 * RegistrationRouter makes after an account-suggest answer. The end-to-end tests tap the
 * identifier page's registration button and fill fields by id on whatever fragment is in
 * R.id.container. They wait by idling the main looper until the expected fragment tag shows, then
 * read the finished login back from the result intent and the stored accounts. The router test
 * calls RegistrationRouter directly with a fresh CommonViewModel and records which callback fired
 * or which page was pushed.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.Filter
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.interaction.PasswordRegistrationInteraction
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.AccountSuggestResult.AuthFlow
import com.yandex.passport.internal.network.response.AccountSuggestResult.Suggestion
import com.yandex.passport.internal.network.response.AccountSuggestResult.SuggestionType
import com.yandex.passport.internal.network.response.AccountSuggestResult.SuggestionType.NEO_PHONISH
import com.yandex.passport.internal.network.response.AccountSuggestResult.SuggestionType.PORTAL
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.domik.RegTrack.State.*
import com.yandex.passport.internal.ui.domik.call.CallScreen
import com.yandex.passport.internal.ui.domik.chooselogin.ChooseLoginScreen
import com.yandex.passport.internal.ui.domik.neophonishlegal.LegalScreen
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationFragment
import com.yandex.passport.internal.ui.domik.sms.SmsScreen
import com.yandex.passport.internal.ui.domik.sms.neophonishauth.NeoPhonishAuthFragment
import com.yandex.passport.internal.ui.domik.suggestions.SuggestionsScreen
import com.yandex.passport.internal.ui.domik.username.UsernameScreen
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend
import java.time.Duration

/** Phone registration in the domik host, from its identifier page's registration button. */
@RunWith(RobolectricTestRunner::class)
class DomikRegistrationTest : WithSignInBackend() {
    /**
     * Built and set up per test instance, so each test starts on the host's first page.
     */
    private val activity = build(
        GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(RuntimeEnvironment.getApplication(), RouterProperties()),
    ).setup()

    /**
     * The fragment in the container at this moment; it is read again on each use because the pages
     * replace one another.
     */
    private val page get() = activity.get().supportFragmentManager.findFragmentById(R.id.container)!!

    private fun <V : TextView> view(id: Int) = page.requireView().findViewById<V>(id)

    private fun waitFor(done: () -> Boolean) {
        // Checks up to 500 times, idling the looper and sleeping 10 ms after each failed check.
        // The final assert turns a timeout into a plain assertion failure.
        repeat(500) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        assertEquals(true, done())
    }

    /** Types [fields] and taps next (then waits for the page [next]). */
    private fun enter(vararg fields: Pair<Int, String>, next: String? = null) {
        fields.forEach { (id, text) -> view<EditText>(id).setText(text) }
        view<TextView>(R.id.button_next).performClick()
        // With next set, waits until the container's fragment tag equals it.
        next?.let { waitFor { page.tag == it } }
    }

    /** Enters [phone] on the registration's phone page: its call-confirm page comes. */
    private fun register(phone: String) {
        view<TextView>(R.id.action_registration).performClick()
        // Idling lets the phone page replace the identifier page before its field is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        enter(R.id.edit_phone_number to phone, next = CallScreen.screen())
    }

    /** The login of the account the host finished with, as stored here. */
    private fun finishedWith(): String {
        waitFor { activity.get().isFinishing }
        // The uid from the LoginResult in the result intent is matched to a stored master account;
        // first throws if no account has it.
        val uid = LoginResult.from(shadowOf(activity.get()).resultIntent).uid
        return getPassportProcessGlobalComponent().accountsRetriever.retrieve().masterAccounts.first { it.uid == uid }.login
    }

    @Test
    fun smsAfterTheCallThenNameThenLoginAndPassword() {
        // taken already exists on the backend, so the login check later reports it as taken.
        backend.addAccount("taken", "pw")
        register("+79005550001")
        // Resend starts disabled. Thirty seconds of looper time pass before it is tapped, and the
        // tap moves from the call page to the SMS page.
        assertEquals(false, view<TextView>(R.id.button_resend).isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        view<TextView>(R.id.button_resend).performClick()
        waitFor { page.tag == SmsScreen.screen() }
        // The code is the last message the backend sent to this number.
        enter(R.id.edit_code to backend.outbox("+79005550001").last(), next = UsernameScreen.FRAGMENT_TAG)
        enter(R.id.edit_first_name to "Eve", next = PasswordCreationFragment.FRAGMENT_TAG)
        // The done action on the login field holding taken must bring up the taken-login error.
        view<EditText>(R.id.edit_login).apply { setText("taken") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { view<TextView>(R.id.text_error_login).text == "This login is taken" }
        // Focus moves to the password field before both fields are filled and next is tapped.
        view<EditText>(R.id.edit_password).requestFocus()
        // The password keeps its leading space, and the backend check below uses the same text, so
        // the space must reach the backend unchanged.
        enter(R.id.edit_login to "eve", R.id.edit_password to " secret")
        assertEquals("eve", finishedWith())
        assertNotNull(backend.signInOnPage("eve", " secret"))
    }

    @Test
    fun aFailedStartShowsItsErrorUnderTheNumberAndNextTriesAgain() {
        // The next three track/create calls fail with backend.failed. The first tap shows that
        // error under the number, and tapping next again must still reach the call page.
        backend.failNext("backend.failed", 3, "track/create")
        view<TextView>(R.id.action_registration).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        enter(R.id.edit_phone_number to "+79005550003")
        waitFor { view<TextView>(R.id.text_error).text == "The server failed; try again later" }
        enter(next = CallScreen.screen())
    }

    @Test
    fun callCodeThenNameSignsInThePhonesAccountBySms() {
        // ann already owns this number, so after the call code and the name the host goes to SMS
        // sign-in for that account and finishes with ann.
        backend.addAccount("ann", "pw", "+79005550002", "Ann")
        register("+79005550002")
        enter(R.id.edit_code to backend.outbox("+79005550002").last(), next = UsernameScreen.FRAGMENT_TAG)
        enter(R.id.edit_first_name to "Ann", next = NeoPhonishAuthFragment.TAG)
        enter(R.id.edit_code to backend.outbox("+79005550002").last())
        assertEquals("ann", finishedWith())
    }

    @Test
    fun accountSuggestionsPickTheWayOn() {
        val common = CommonViewModel()
        val router = RegistrationRouter(common, getPassportProcessGlobalComponent().flagResolver)
        // A filter with only LITE types, used for every track in this test.
        val lite = LoginProperties.Builder().apply { setFilter(Filter.FilterBuilder.createBuilder().withTypes(AccountType.LITE).build()) }.build()
        // The interaction's result callback does nothing; only the router's choice is observed.
        val registration = PasswordRegistrationInteraction(activity.get().domikComponent.domikLoginHelper, common.errors) { _, _ -> }
        fun next(state: RegTrack.State, types: List<SuggestionType>, vararg flows: AuthFlow, create: Boolean = false): String? {
            // Cleared so a page pushed by the previous call is not read as this call's answer.
            common.pages.value = null
            var next: String? = null
            // One suggestion per flow, named after that flow, so an INSTANT suggestion passed on
            // as the login reports INSTANT.
            val result = AccountSuggestResult(flows.map { Suggestion("", "$it", "", "", null, listOf(it), 1, null, false) }, types)
            val track = RegTrack.create(lite, state)
            // With create the router's handleNoSuggestions runs, otherwise
            // processAccountSuggestions. The login callback stores the chosen login, and the last
            // lambda stores none.
            if (create) router.handleNoSuggestions(track, result, registration) { next = "none" }
            else router.processAccountSuggestions(track, result, registration, { _, login -> next = login }, { next = "none" })
            // A value stored by a callback wins; otherwise the answer is the screen type of the
            // page that was pushed.
            return next ?: common.pages.value?.screentype
        }
        val both = listOf(PORTAL, NEO_PHONISH)
        // In REGISTRATION an INSTANT suggestion is taken at once, a FULL one shows the suggestions
        // list, no suggestions lead to password creation, and neo-phonish alone gives none.
        assertEquals("INSTANT", next(REGISTRATION, both, AuthFlow.INSTANT))
        assertEquals(SuggestionsScreen.screen(), next(REGISTRATION, both, AuthFlow.FULL))
        assertEquals(PasswordCreationFragment.FRAGMENT_TAG, next(REGISTRATION, both))
        assertEquals("none", next(REGISTRATION, listOf(NEO_PHONISH))) // neo-phonish only with its flag
        // LOGIN_RESTORE lists even an INSTANT suggestion. NEOPHONISH_RESTORE takes it and lists
        // when there are none. With create it goes to the legal page when NEO_PHONISH is among the
        // types, or to choose-login when only PORTAL is.
        assertEquals(SuggestionsScreen.screen(), next(LOGIN_RESTORE, both, AuthFlow.INSTANT))
        assertEquals("INSTANT", next(NEOPHONISH_RESTORE, both, AuthFlow.INSTANT))
        assertEquals(SuggestionsScreen.screen(), next(NEOPHONISH_RESTORE, both))
        assertEquals(LegalScreen.FRAGMENT_TAG, next(NEOPHONISH_RESTORE, both, create = true))
        assertEquals(ChooseLoginScreen.FRAGMENT_TAG, next(NEOPHONISH_RESTORE, listOf(PORTAL), create = true))
    }
}
