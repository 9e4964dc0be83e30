/*
 * Drives BouncerActivity under Robolectric against the sign-in backend from WithSignInBackend,
 * with the sloth experiment forced on before each test. Each test opens the activity and waits for
 * its WebView to show. It then acts as the page by posting JSON commands through the bridge the
 * WebView holds. Results are read from the shadow activity: the result code once it finishes,
 * views that appear such as retry or error, or the next started activity. Every wait goes through
 * await, which idles the main looper between polls so that work posted to the main thread gets to
 * run.
 */
package com.yandex.passport.internal.ui.bouncer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.yandex.passport.api.Uid
import com.yandex.passport.R
import com.yandex.passport.common.ui.view.FancyProgressBar
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.sloth.ui.SlothUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class BouncerActivityTest : WithSignInBackend() {
    /**
     * Polls get up to 1000 times, idling the main looper and sleeping 10 ms between tries, so it
     * waits about ten seconds at most. It returns the first non-null value; if one last call still
     * gives null, it throws "timed out".
     */
    private fun <T : Any> await(get: () -> T?): T {
        repeat(1000) { get()?.let { return it }; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        return get() ?: error("timed out")
    }

    private fun open(): Activity = build(
        BouncerActivity::class.java, BouncerActivity.createIntent(RuntimeEnvironment.getApplication(), LoginProperties.Builder().build()),
    ).setup().get()

    /**
     * Waits until the sloth WebView both exists and is shown, since it only becomes visible after
     * setup has returned.
     */
    private fun Activity.page(): WebView = await { findViewById<WebView>(R.id.sloth_web_view)?.takeIf { it.isShown } }

    /** Plays the page: hands [message] to the WebView's bridge as the page's script does, and returns the reply. */
    private fun WebView.send(message: String): String {
        // The bridge is looked up by the SlothUi.BRIDGE name and postMessage is called by
        // reflection, so the test needs no compile-time type for it. The reply is the last
        // JavaScript the shadow WebView evaluated.
        val bridge = shadowOf(this).getJavascriptInterface(SlothUi.BRIDGE)
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
        return await { shadowOf(this).lastEvaluatedJavascript }
    }

    /**
     * isFinishing gates the read, so a result code read before finish is not taken as the final
     * one.
     */
    private fun Activity.resultCode() = await { shadowOf(this).resultCode.takeIf { isFinishing } }

    /**
     * Creates a sign-in for login with password pw on the backend and posts its track id to the
     * page as an authSuccess command.
     */
    private fun Activity.signIn(login: String) = page().send("""{"command": "authSuccess", "data": {"trackId": "${backend.signInOnPage(login, "pw")}"}}""")

    @Before
    fun slothOn() = getPassportProcessGlobalComponent().experimentsOverrides.setOverride("sloth", "1")

    @Test
    fun opensTheSignInPageOnTheBackend() {
        // The first URL loaded must start with the backend's login mode and the portal
        // registration type; the whole URL is the assertion message.
        val url = shadowOf(open().page()).lastLoadedUrl
        assertTrue(url, url.startsWith("${backend.url}am?mode=login&reg_type=portal"))
    }

    @Test
    fun closeCancelAndBackCancel() {
        // Each way of leaving runs on a fresh activity after its page has shown, and each must end
        // with RESULT_CANCELED: the page's close command, its cancel command and a back press.
        for (leave in listOf<Activity.() -> Unit>(
            { page().send("""{"command": "close"}""") }, { page().send("""{"command": "cancel"}""") },
            { (this as BouncerActivity).onBackPressedDispatcher.onBackPressed() },
        )) assertEquals(Activity.RESULT_CANCELED, open().apply { page(); leave() }.resultCode())
    }

    @Test
    fun failedClientTokenFetchOffersRetry() {
        backend.addAccount("bob", "pw")
        // The next token/client call fails once with backend.failed, so the error screen comes up,
        // and the retry then reaches a working backend and finishes with RESULT_OK.
        backend.failNext("backend.failed", 1, "token/client")
        val activity = open()
        activity.signIn("bob")
        val retry = await { activity.findViewById<View>(R.id.bouncer_retry)?.takeIf { it.isShown } }
        // The retry view's parent must hold the progress bar as its first child.
        assertTrue((retry.parent as ViewGroup).getChildAt(0) is FancyProgressBar)
        retry.performClick()
        assertEquals(Activity.RESULT_OK, activity.resultCode())
    }

    @Test
    fun pageErrorShowsItsMessage() {
        val activity = open()
        activity.page().send("""{"command": "showError", "data": {"error": "network"}}""")
        val error = await { activity.findViewById<TextView>(R.id.sloth_error)?.takeIf { it.isShown } }
        assertEquals(activity.getString(R.string.passport_error_network), error.text)
    }

    @Test
    fun selectedAccountOpensTheNativeSignInOnceThoughRecreated() {
        // A selected uid with value 1 makes the bouncer start GlobalRouterActivity instead of
        // showing the page.
        val properties = LoginProperties.Builder().withUid(Uid(Environment.PRODUCTION, 1)).build()
        val bouncer = build(BouncerActivity::class.java, BouncerActivity.createIntent(RuntimeEnvironment.getApplication(), properties)).setup()
        assertEquals(GlobalRouterActivity::class.java.name, await { shadowOf(bouncer.get()).nextStartedActivity }.component!!.className)
        // Recreating must not start the router again: nextStartedActivity already consumed the
        // first start, so null afterwards means no new start was queued.
        bouncer.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(bouncer.get()).nextStartedActivity)
    }
}
