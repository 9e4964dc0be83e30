/*
 * Exercises the sign-in plugin through Flutter method channels, the way Dart code calls it, on
 * MainActivity's engine and backed by the base class's sign-in backend. call sends a method with
 * its arguments and polls the main looper until a reply arrives. Replies are two-element lists: a
 * status, then a value. The token and auth-URL tests check the status reported for stored,
 * unknown, failing and deauthorized accounts. The screen tests open activities through the plugin,
 * replay their results through onActivityResult, and read the events the plugin sends back on its
 * result channels.
 */
package passport.provider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.lorverel.app.MainActivity
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult.Companion.KEY_ENVIRONMENT
import com.yandex.passport.api.LoginResult.Companion.KEY_UID
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.flags.experiments.ExperimentsInternalTestActivity
import com.yandex.passport.internal.report.reporters.ReportEvent
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.bind_phone.phone_number.BindPhoneNumberFragment
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

/** The bridge as Dart reaches it: the registrant's plugin on MainActivity's engine, the backend stand-in behind the SDK. */
@RunWith(RobolectricTestRunner::class)
class PassportProviderPluginTest : WithSignInBackend() {
    private val activity = build(MainActivity::class.java).setup().get()
    /**
     * The reply of a method that succeeds with no value.
     */
    private val ok = listOf("success", null)

    /** The reply to [method], waited for while the bridge works in the background. */
    private fun call(method: String, args: Any? = null, dart: DartExecutor = activity.flutterEngine.dartExecutor): List<*>? {
        // Unit marks that no reply has come yet, because a reply may itself be null.
        var reply: Any? = Unit
        dart.invokeMethod(PassportProviderPlugin.METHODS, method, args) { reply = it }
        // Polls up to 1000 times at 10 ms. If nothing arrives, the cast below fails on Unit.
        repeat(1000) { if (reply == Unit) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        return reply as List<*>?
    }

    /**
     * The uid and any extra arguments go in one map. The second element of the reply is the result
     * map, holding token and status.
     */
    private fun token(uid: Long, vararg more: Pair<String, Any>) = call("getToken", mapOf("uid" to uid, *more))!![1] as Map<*, *>

    private fun authUrl(uid: Long) = call("getAuthUrl", mapOf("uid" to uid, "returnUrl" to "https://back.test/", "tld" to "test"))!![1] as Map<*, *>

    @Test
    fun activateAndInitialize() {
        assertEquals(ok, call("activate"))
        assertEquals(ok, call("initialize", mapOf("environment" to "production", "loginEnabled" to true, "loginHints" to listOf("ann"))))
        // Arguments must be a map. A positional list, or a map without loginEnabled, gets an error
        // reply.
        assertEquals("error", call("initialize", listOf("production", true))!![0])
        assertEquals("error", call("initialize", mapOf("environment" to "production"))!![0])
    }

    @Test
    fun getToken() {
        val uid = backend.storedAccount("ann").uid.value
        val token = token(uid)
        assertEquals("success", token["status"])
        // Asking again for the same account returns the same result, so the token is kept between
        // calls.
        assertEquals(token, token(uid)) // kept
        // Other client credentials give the same account a different token.
        val other = token(uid, "credentials" to mapOf("clientId" to "other", "clientSecret" to "secret"))
        assertEquals("success", other["status"])
        assertNotEquals(token["token"], other["token"])
        // uid 1 belongs to no stored account, and getToken reports that as anotherError.
        assertEquals(mapOf("token" to null, "status" to "anotherError"), token(1))
        val bob = backend.storedAccount("bob").uid.value
        // The next backend request fails once, and the plugin reports that as networkError.
        backend.failNext("backend.failed", 1)
        assertEquals(mapOf("token" to null, "status" to "networkError"), token(bob))
    }

    @Test
    fun dropToken() {
        val uid = backend.storedAccount("cid").uid.value
        val token = token(uid)["token"] as String
        val client = getPassportProcessGlobalComponent().backendClient
        // The token is accepted by the backend before it is dropped. After dropToken the backend
        // rejects it, and the next getToken issues a new one.
        client.getJwtToken(token)
        assertEquals(ok, call("dropToken", mapOf("token" to token)))
        assertThrows(Exception::class.java) { client.getJwtToken(token) }
        assertNotEquals(token, token(uid)["token"])
    }

    @Test
    fun getAuthUrl() {
        val account = backend.storedAccount("dee")
        val url = authUrl(account.uid.value)
        assertEquals("success", url["status"])
        // The returned URL has the same authority as the backend the app talks to.
        assertEquals(Uri.parse(backend.url).encodedAuthority, Uri.parse(url["url"] as String).encodedAuthority)
        // For an unknown uid, getAuthUrl reports accountNotFoundError, where getToken reported
        // anotherError.
        assertEquals(mapOf("url" to null, "status" to "accountNotFoundError"), authUrl(1))
        backend.failNext("backend.failed", 1)
        assertEquals("networkError", authUrl(account.uid.value)["status"])
        // After the account's token is invalidated, the same request reports
        // accountNotAuthorizedError.
        getPassportProcessGlobalComponent().accountsUpdater.invalidateToken(account, ReportEvent.REFRESH_MODERN_ACCOUNT)
        assertEquals("accountNotAuthorizedError", authUrl(account.uid.value)["status"])
    }

    @Test
    fun showExperimentsScreen() {
        assertEquals(ok, call("showExperimentsScreen"))
        // The plugin starts the experiments activity. The test builds it from the started intent,
        // as Android would.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = build(ExperimentsInternalTestActivity::class.java, intent).setup().get()
        // Collects the text of every TextView under view, depth first.
        fun texts(view: View): List<String> =
            (view as? ViewGroup)?.children?.flatMap { texts(it) }?.toList() ?: listOfNotNull((view as? TextView)?.text?.toString())
        // The collected texts serve as the failure message, so a missing entry shows what the
        // screen did hold.
        assertTrue(texts(screen.window.decorView).toString(), "sloth: false" in texts(screen.window.decorView))
    }

    @Test
    @Suppress("DEPRECATION") // callOnActivityResult: as Android hands MainActivity a screen's result
    fun screensNeedAnActivityAndTheirResultsComeAsEvents() {
        // A second engine with the plugins registered but attached to no activity, so the screen
        // methods reply errorNoActivity.
        val withoutActivity = FlutterEngine(activity).also(GeneratedPluginRegistrant::registerWith).dartExecutor
        assertEquals("errorNoActivity", call("showLoginScreen", emptyMap<String, Any>(), withoutActivity)!![1])
        assertEquals("errorNoActivity", call("showBindPhoneScreen", mapOf("uid" to 1), withoutActivity)!![1])

        val events = mutableListOf<Any?>()
        val dart = activity.flutterEngine.dartExecutor
        // Listens on both result channels. Every event arrives wrapped as a success with the
        // result map.
        for (channel in listOf(PassportProviderPlugin.LOGIN_RESULT, PassportProviderPlugin.BIND_PHONE_RESULT)) dart.listen(channel, null, { events += it }) {}
        val shadow = shadowOf(activity)
        // Request code 1 carries login results and 2 carries bind-phone results. RESULT_OK with
        // uid 7 gives status ok and uid 7. A cancelled result with no data gives uid 0.
        shadow.callOnActivityResult(1, Activity.RESULT_OK, Intent().putExtra(KEY_ENVIRONMENT, "PRODUCTION").putExtra(KEY_UID, 7L))
        shadow.callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        shadow.callOnActivityResult(2, Activity.RESULT_OK, Intent().putExtra("phone-number", "+15550100"))
        val expected = listOf(mapOf("status" to "ok", "uid" to 7L), mapOf("status" to "cancelled", "uid" to 0L), mapOf("status" to "ok", "phone" to "+15550100"))
        assertEquals(expected.map { listOf("success", it) }, events)
    }

    @Test
    @Suppress("DEPRECATION") // callOnActivityResult: as Android hands MainActivity the screen's result
    fun showBindPhoneScreen() {
        val uid = backend.storedAccount("eve").uid.value
        val events = mutableListOf<Any?>()
        activity.flutterEngine.dartExecutor.listen(PassportProviderPlugin.BIND_PHONE_RESULT, null, { events += it }) {}
        // The plugin is initialized before the bind-phone screen is requested.
        call("initialize", mapOf("environment" to "production", "loginEnabled" to true))
        // Reassigned by open each time a screen is started.
        lateinit var screen: GlobalRouterActivity
        // The fragment currently shown in the screen's container.
        fun page() = screen.supportFragmentManager.findFragmentById(R.id.container)!!
        // Unlike the polls above, this one fails the test if the condition never holds.
        fun waitFor(condition: () -> Boolean) {
            repeat(1000) { if (!condition()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
            assertTrue(condition())
        }
        fun enter(field: Int, text: String) {
            page().requireView().findViewById<EditText>(field).setText(text)
            page().requireView().findViewById<View>(R.id.button_next).performClick()
        }
        fun open() {
            assertEquals(ok, call("showBindPhoneScreen", mapOf("uid" to uid)))
            // Builds the screen from the intent MainActivity started for a result.
            screen = build(GlobalRouterActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
            waitFor { page() is BindPhoneNumberFragment }
        }
        // Waits for the screen to finish, then hands its result code and data to MainActivity
        // under request code 2.
        fun finish() = waitFor { screen.isFinishing }.also { shadowOf(activity).callOnActivityResult(2, shadowOf(screen).resultCode, shadowOf(screen).resultIntent) }

        open()
        // While a bind-phone screen is open, a second request is refused.
        assertEquals("errorScreenAlreadyShown", call("showBindPhoneScreen", mapOf("uid" to uid))!![1])
        // Backing out cancels the screen, which later arrives as a cancelled event with no phone.
        screen.onBackPressedDispatcher.onBackPressed()
        finish()
        open()
        enter(R.id.edit_phone_number, "+15550101")
        waitFor { page() is BindPhoneSmsFragment }
        // The phone number is taken from the message as the screen shows it, because that form is
        // the key to the backend's outbox.
        val phone = page().requireView().findViewById<TextView>(R.id.text_message).text.toString().substringAfter("to ")
        enter(R.id.edit_code, "wrong")
        waitFor { page().requireView().findViewById<TextView>(R.id.text_error).text.toString() == "Wrong code" }
        // The last message the backend sent to that phone holds the right code.
        enter(R.id.edit_code, backend.outbox(phone).last())
        finish()
        // Two events arrive in order: cancelled from the back press, then ok with the bound phone.
        assertEquals(listOf(mapOf("status" to "cancelled", "phone" to null), mapOf("status" to "ok", "phone" to phone)).map { listOf("success", it) }, events)
    }
}
