/*
 * Drives showLoginScreen over the passport.provider channels with AppRun.play, which runs the
 * script lines against backend and returns output lines, one per event and reply. show prepares
 * every script the same way: it listens for login_result, initializes with loginEnabled set from
 * native, calls showLoginScreen and then appends the user's lines. event then pulls the payload of
 * the single login_result event. The last two tests bypass the channel: one starts
 * LoginRouterActivity for a mail configuration, and routingRules drives LoginRouterViewModel
 * directly to check which RoutingResult a choice of uid, account name and social configuration
 * produces.
 */
package com.yandex.passport.internal.ui.router

import android.os.Looper
import com.lorverel.app.AppRun
import com.yandex.passport.api.SocialConfiguration
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.social.gimap.MailGIMAPActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

/** showLoginScreen as Dart calls it, on the run example's stack: the router's routes and their results. */
@RunWith(RobolectricTestRunner::class)
class LoginRouterTest : WithSignInBackend() {
    private val methods = "call passport.provider/methods"

    /**
     * The listener comes first so the login_result event sent at the end of the flow is captured;
     * native is written into the initialize JSON as loginEnabled.
     */
    private fun show(vararg user: String, native: Boolean = true) = AppRun.play(listOf(
        "listen passport.provider/login_result", """$methods initialize {"environment": "production", "loginEnabled": $native}""",
        "$methods showLoginScreen {}", *user,
    ), backend)

    /**
     * single() throws unless exactly one output line starts with "event", which also checks that
     * no second result was sent.
     */
    private fun List<String>.event() = single { it.startsWith("event") }.substringAfter("success ")

    @Test
    fun nativeRouteSignsInOnTheDomik() {
        val uid = backend.addAccount("nat", "pw")
        // The closing getToken shows that the signed-in account was stored and can give a token.
        val out = show("type edit_login nat", "tap button_next", "type edit_password pw", "tap button_next", """$methods getToken {"uid": $uid}""")
        assertEquals("""{"status":"ok","uid":$uid}""", out.event())
        assertTrue(out.last(), out.last().contains(""""status":"success""""))
    }

    @Test
    fun webRouteSignsInOnThePage() {
        // With the experiment on and loginEnabled false, showLoginScreen takes the web route, and
        // the page command hands over a track that is already signed in.
        getPassportProcessGlobalComponent().experimentsOverrides.setOverride("sloth", "1")
        val uid = backend.addAccount("web", "pw")
        val track = backend.signInOnPage("web", "pw")
        val out = show("""page {"command": "authSuccess", "data": {"trackId": "$track"}}""", """$methods getToken {"uid": $uid}""", native = false)
        assertEquals("""{"status":"ok","uid":$uid}""", out.event())
        assertTrue(out.last(), out.last().contains(""""status":"success"""")) // the account is stored
    }

    @Test
    fun mailishOtherGoesToTheMailServers() {
        val properties = LoginProperties.Builder().apply { isNativeFlowEnabled = false; socialConfiguration = SocialConfiguration.MAILISH_OTHER }.build()
        val router = build(LoginRouterActivity::class.java, LoginRouterActivity.createIntent(RuntimeEnvironment.getApplication(), properties)).setup().get()
        quiet()
        // With native flow off and MAILISH_OTHER, the router starts MailGIMAPActivity for a
        // result.
        assertEquals(MailGIMAPActivity::class.java.name, shadowOf(router).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun backingOutCancelsAndOneScreenAtATime() {
        val out = show("$methods showLoginScreen {}", "back")
        // The second showLoginScreen must be refused while the first screen is up; its reply is
        // expected on the fourth output line.
        assertTrue(out[3], out[3].contains("errorScreenAlreadyShown"))
        // Backing out reports cancelled with uid 0.
        assertEquals("""{"status":"cancelled","uid":0}""", out.event())
    }

    @Test
    fun routingRules() {
        backend.addMailbox("box@mail.test", "pw", "imap.mail.test:993", "smtp.mail.test:465")
        val box = backend.storedAccount("box@mail.test", alias = 12).uid
        val plain = backend.storedAccount("plain").uid
        // A fresh view model for each case; the collector starts UNDISPATCHED, so it subscribes to
        // routingData before onFirstStart can emit, then the loop idles up to 500 rounds. A null
        // result means no route was emitted.
        fun route(select: LoginProperties.Builder.() -> Unit): RoutingResult? {
            val model = LoginRouterViewModel()
            var routed: RoutingResult? = null
            MainScope().launch(start = CoroutineStart.UNDISPATCHED) { routed = model.routingData.first() }
            model.onFirstStart(RuntimeEnvironment.getApplication(), LoginProperties.Builder().apply { isNativeFlowEnabled = false }.apply(select).build())
            repeat(500) { if (routed == null) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
            return routed
        }
        // selectedUid outranks selectedAccountName: the box uid with the plain name still routes
        // to the mail flow with the box account.
        assertEquals(box, (route { selectedUid = box; selectedAccountName = "plain" } as RoutingResult.MailOAuthFlow).account?.uid)
        assertEquals(box, (route { selectedAccountName = "box@mail.test" } as RoutingResult.MailOAuthFlow).account?.uid)
        // A plain uid keeps the web flow even when the name given is the mailbox's.
        assertTrue(route { selectedUid = plain; selectedAccountName = "box@mail.test" } is RoutingResult.WebFlow)
        // MAILISH_OTHER with nothing selected routes to the mail flow with no account.
        assertEquals(null, (route { socialConfiguration = SocialConfiguration.MAILISH_OTHER } as RoutingResult.MailOAuthFlow).account)
    }
}
