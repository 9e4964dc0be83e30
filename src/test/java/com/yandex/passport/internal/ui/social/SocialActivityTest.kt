/*
 * Covers how SocialActivity signs in for each provider: an app token from a native SDK, a web view
 * page, a browser round trip checked against a code challenge, bind and mail tasks, and the mail
 * password page. open sets the native_social_auth override before building the activity, so the
 * first routing decision sees it. When the host starts a step for a result, step builds that step
 * from its intent, lets the test play it, waits for it to finish and hands its result back. answer
 * skips building and delivers a result at once. browser and webView are the two page-driven forms
 * of step, and signedIn turns the final LoginResult uid into a stored login.
 */
package com.yandex.passport.internal.ui.social

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.LoginResult
import com.yandex.passport.api.SocialProvider
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.browser.SocialBrowserActivity
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.webview.WebViewActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import signin.WithSignInBackend

/** The social host opened by its intent; each step started is played as the network, page or user answers. */
@RunWith(RobolectricTestRunner::class)
@Suppress("DEPRECATION")
class SocialActivityTest : WithSignInBackend() {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(provider: SocialProvider, account: MasterAccount? = null, native: Boolean = true): Activity {
        // Written before build, since the host reads the override when it decides its first step.
        getPassportProcessGlobalComponent().experimentsOverrides.setOverride("native_social_auth", if (native) "1" else "0")
        val intent = SocialActivity.createIntent(app, LoginProperties.Builder().build(), AccountConfiguration.create(provider), account)
        return build(SocialActivity::class.java, intent).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(500) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }
        assertTrue(done())
    }

    /**
     * peek leaves the started request queued, so every answer targets the same intent, and the
     * idle lets the host react before the test asserts.
     */
    private fun answer(a: Activity, code: Int, data: Intent? = null) =
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, code, data).also { shadowOf(Looper.getMainLooper()).idle() }

    /** Plays the step [a] started last until it finishes, and hands its result back. */
    private fun <S : Activity> step(a: Activity, type: Class<S>, play: (ActivityController<S>) -> Unit) {
        // Waits for the host to request a step, then takes the request off the queue so the next
        // step call finds the next one.
        waitFor { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult.intent
        val step = build(type, started).setup().also(play).get()
        waitFor { step.isFinishing }
        // Whatever code and intent the played step finished with are passed back to the host
        // unchanged.
        shadowOf(a).receiveResult(started, shadowOf(step).resultCode, shadowOf(step).resultIntent)
    }

    /** The browser's page sends the app back with the query [query] gives. */
    private fun browser(a: Activity, query: (Uri) -> String) = step(a, SocialBrowserActivity::class.java) {
        // The page the browser step opened carries a retpath; sending the app a VIEW of that
        // retpath plus the query acts as the browser coming back.
        val page = shadowOf(it.get()).nextStartedActivity.data!!
        it.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${page.getQueryParameter("retpath")}?${query(page)}")))
    }

    private fun webView(a: Activity, query: (Uri) -> String) = step(a, WebViewActivity::class.java) {
        // The web view is the content's first child; loading the retpath URL through
        // shouldOverrideUrlLoading acts as the page redirecting back.
        val view = it.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val page = Uri.parse(shadowOf(view).lastLoadedUrl)
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "${page.getQueryParameter("retpath")}?${query(page)}")
    }

    /**
     * Registers an app that resolves https views, so the OK bind later in the test goes through a
     * browser step.
     */
    private fun installBrowser() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://yandex.ru/")), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.chrome" } },
    )

    private fun signedIn(a: Activity): String {
        waitFor { a.isFinishing }
        // Throws if the result uid is not among the stored accounts, so this also checks that the
        // account was saved.
        return getPassportProcessGlobalComponent().accountsRetriever.retrieve().findByUid(LoginResult.from(shadowOf(a).resultIntent).uid)!!.login
    }

    @Test
    fun nativeAppsTokenSignsIn() {
        val domik = build(GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(app, RouterProperties())).setup().get()
        // The safe call gives null until the button exists, so the wait retries the click until it
        // succeeds.
        waitFor { domik.findViewById<View>(R.id.button_social_auth_mr)?.performClick() == true }
        step(domik, SocialActivity::class.java) { answer(it.get(), Activity.RESULT_OK, Intent().putExtra("social-token", backend.socialToken("mailru", "ann@mail.test"))) }
        assertEquals("ann@mail.test", signedIn(domik))

        val vk = open(SocialProvider.VK)
        // An unknown code 100 must leave the page idle, with progress hidden and no result.
        answer(vk, 100)
        assertEquals(View.GONE, vk.findViewById<View>(R.id.progress).visibility)
        // An exception in the result maps to the generic unknown-error text.
        answer(vk, 0, Intent().putExtra("exception", IllegalStateException()))
        assertEquals(vk.getString(R.string.passport_error_unknown), vk.findViewById<TextView>(R.id.text_error).text)
        answer(vk, Activity.RESULT_OK, Intent().putExtra("social-token", backend.socialToken("vk", "bob")))
        webView(vk) { page ->
            val connection = (URL("$page").openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
            CookieManager.getInstance().setCookie("$page", connection.getHeaderField("Set-Cookie"))
            Uri.parse(connection.getHeaderField("Location")).query!!
        }
        assertEquals("bob", signedIn(vk))
    }

    @Test
    fun browserCodeSignsInWithItsChallengeOnly() {
        val refused = open(SocialProvider.VK, native = false)
        // A code issued for a different challenge is refused and an error is shown.
        browser(refused) { "yandex_authorization_code=" + backend.socialCode("vk", "cid", "another") }
        waitFor { refused.findViewById<View>(R.id.text_error).isShown }
        val vk = open(SocialProvider.VK, native = false)
        // The code is issued for the challenge the page actually sent, and that signs in as "cid".
        browser(vk) { "yandex_authorization_code=" + backend.socialCode("vk", "cid", it.getQueryParameter("code_challenge")!!) }
        assertEquals("cid", signedIn(vk))
    }

    @Test
    fun bindAndMailTaskGiveTheAccount() {
        val dan = backend.storedAccount("dan")
        // With an account to bind, status=ok alone is enough to return that account.
        open(SocialProvider.VK, dan).let { webView(it) { "status=ok" }; assertEquals("dan", signedIn(it)) }
        open(SocialProvider.MAILRU, native = false).let { webView(it) { "task_id=" + backend.socialTask("mailru", "eve@mail.test") }; assertEquals("eve@mail.test", signedIn(it)) }
        installBrowser()
        // The OK bind answers with the uid from the page's query as the parameter name, set to ok.
        open(SocialProvider.OK, dan).let { browser(it) { page -> page.getQueryParameter("uid") + "=ok" }; assertEquals("dan", signedIn(it)) }
        open(SocialProvider.MAILRU, native = false).let { browser(it) { "task_id=" + backend.socialTask("mailru", "fay@mail.test") }; assertEquals("fay@mail.test", signedIn(it)) }
    }

    @Test
    fun mailPasswordUidGivesTheAccount() {
        // MAILRU with a stored account leads to MailPasswordLoginActivity, where only the password
        // has to be entered.
        val mail = open(SocialProvider.MAILRU, backend.storedAccount("gus@mail.test"))
        step(mail, MailPasswordLoginActivity::class.java) {
            it.get().findViewById<EditText>(R.id.gimap_edit_password).setText("pw")
            it.get().findViewById<View>(R.id.gimap_button_next).performClick()
        }
        assertEquals("gus@mail.test", signedIn(mail))
    }
}
