/*
 * Opens several screens through the AppRun openers, built and resumed by Robolectric, and checks
 * their text, results and the activities they start, plus the auto-login retry view model and
 * TemporaryErrorView. Work that finishes later is waited for by idling the main looper, and some
 * tests make the backend fail once to reach the error paths.
 */
package com.yandex.passport.internal.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorverel.app.AppRun
import com.yandex.passport.R
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.authbytrack.AuthByTrackActivity
import com.yandex.passport.internal.ui.autologin.AutoLoginRetryViewModel
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.base.BottomSheetFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.widget.TemporaryErrorView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import signin.WithSignInBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationScreensTest : WithSignInBackend() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The opener named by screen builds the intent from the application and the optional JSON;
     * getValue throws for a screen name with no opener.
     */
    private fun <T : Activity> open(type: Class<T>, screen: String, json: String? = null): T =
        build(type, AppRun.openers.getValue(screen)(app, json?.let(::JSONObject))).setup().get()

    /**
     * Up to 1000 rounds of 10 ms; unlike the diary test's helper it asserts nothing, so a timeout
     * shows up as a failure in a later assertion.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(1000) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(10) } }

    /**
     * Pairs whether the activity is finishing with the result code it set.
     */
    private fun finished(activity: Activity) = activity.isFinishing to shadowOf(activity).resultCode

    @Test
    fun autoLoginShowsTheAccountAndEveryExitReturnsOk() {
        val account = backend.storedAccount("otter")
        val activity = open(AutoLoginActivity::class.java, "autoLogin", """{"uid": ${account.uid.value}}""")
        assertEquals("Signed in as otter", activity.titleText.text.toString())
        activity.onBackPressedDispatcher.onBackPressed()
        // Leaving by back press finishes with RESULT_OK.
        assertEquals(true to Activity.RESULT_OK, finished(activity))
        // A uid with no stored account also finishes at once with RESULT_OK.
        assertEquals(true to Activity.RESULT_OK, finished(open(AutoLoginActivity::class.java, "autoLogin", """{"uid": 1}""")))
    }

    @Test
    fun accountNotAuthorizedShowsTheAccountAndPassesTheReloginResultThrough() {
        val account = backend.storedAccount("mole")
        val activity = open(AccountNotAuthorizedActivity::class.java, "accountNotAuthorized", """{"uid": ${account.uid.value}, "message": "Signed out"}""")
        assertEquals(listOf("mole, sign in again", "Signed out"), listOf(activity.titleText, activity.messageText).map { it.text.toString() })
        activity.actionButton.performClick()
        val relogin = shadowOf(activity).nextStartedActivityForResult
        // The action button starts GlobalRouterActivity for a result, with request code 1.
        assertEquals(GlobalRouterActivity::class.java.name to 1, relogin.intent.component!!.className to relogin.requestCode)
        val data = Intent().putExtra("passport-login-uid", account.uid.value)
        shadowOf(activity).receiveResult(relogin.intent, Activity.RESULT_OK, data)
        assertEquals(true to Activity.RESULT_OK, finished(activity))
        // The relogin result's own Intent is passed back unchanged as this screen's result.
        assertSame(data, shadowOf(activity).resultIntent)
    }

    @Test
    fun retryLogsInThroughTheLoginControllerAndATemporaryFailureShowsTheError() {
        val account = backend.storedAccount("seal")
        val component = getPassportProcessGlobalComponent()
        val model = AutoLoginRetryViewModel(component.loginController, UserCredentials(Environment.PRODUCTION, "seal", "pw"), false, component.eventReporter)
        model.retry()
        // retry logs in asynchronously; loginResult stays null until it is done.
        idleUntil { model.loginResult.value != null }
        assertEquals(account.uid, model.loginResult.value)
        backend.failNext("backend.failed", 1)
        model.retry()
        // One backend failure is enough to end this retry with a temporary error and loading
        // turned off.
        idleUntil { model.errorTemporary.value == true && !model.loading.value }
        assertEquals(true to false, model.errorTemporary.value to model.loading.value)
    }

    @Test
    fun openWithListsTheMailAppsAndClosesOnAPick() {
        val mail = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.mail"; name = "org.mail.Inbox" }; nonLocalizedLabel = "Mail" }
        // Registers a mail app labelled "Mail" that answers the MAIN intent with the APP_EMAIL
        // category.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL), mail)
        val activity = open(BottomSheetActivity::class.java, "openWith")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (activity.supportFragmentManager.fragments.single() as BottomSheetFragment).dialog!!.findViewById<View>(R.id.design_bottom_sheet)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).state)
        // The first child of the sheet's view is the row for the registered app, showing its
        // label.
        val row = (activity.supportFragmentManager.fragments.single().requireView() as ViewGroup).getChildAt(0) as TextView
        assertEquals("Mail", row.text.toString())
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking the row starts that exact component and finishes the sheet's activity.
        assertEquals("org.mail/org.mail.Inbox", shadowOf(activity).nextStartedActivity.component!!.flattenToString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun authQrAsksWithTheCurrentAccountAndAcceptOpensTheLinkInTheNamedBrowser() {
        val account = backend.storedAccount("lynx")
        // The QR prompt names the current account, so lynx is made current first.
        getPassportProcessGlobalComponent().currentAccountTracker.switchUid(account.uid)
        val target = "https://qr.test/auth/qr?track=7"
        // The target is URL-encoded as the url parameter of the link, next to BrowserName.
        val link = "https://qr.test/auth/qr/link?BrowserName=ChromeMobile&url=" + android.net.Uri.encode(target)
        // Opens a fresh screen each call, waits for its dialog fragment, checks the prompt and
        // presses the given button.
        fun ask(button: Int): AuthByTrackActivity {
            val activity = open(AuthByTrackActivity::class.java, "authQr", JSONObject().put("url", link).toString())
            idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.fragments.single().requireView()
            assertEquals("Sign in on this page as lynx?", dialog.findViewById<TextView>(R.id.qr_primary_text).text.toString())
            dialog.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }
        val accepted = ask(R.id.button_accept)
        val opened = shadowOf(accepted).nextStartedActivity
        // Accepting opens the target in the package for the browser the link names, then finishes
        // with RESULT_OK.
        assertEquals(listOf("com.android.chrome", target), listOf(opened.`package`, opened.dataString))
        assertEquals(true to Activity.RESULT_OK, finished(accepted))
        val cancelled = ask(R.id.button_cancel)
        assertNull(shadowOf(cancelled).nextStartedActivity)
        // Cancelling starts nothing and finishes with RESULT_CANCELED.
        assertEquals(true to Activity.RESULT_CANCELED, finished(cancelled))

        val unknown = open(AuthByTrackActivity::class.java, "authQr", """{"url": "https://qr.test/elsewhere"}""")
        idleUntil { unknown.isFinishing }
        // A URL outside the known deeplink path is refused with a toast naming it.
        assertEquals("Unknown deeplink https://qr.test/elsewhere", ShadowToast.getTextOfLatestToast())
        val noUrl = open(AuthByTrackActivity::class.java, "authQr", """{"url": "https://qr.test/auth/qr/link"}""")
        idleUntil { noUrl.isFinishing }
        // The known path without a url parameter is refused with a different toast.
        assertEquals("No url in deeplink https://qr.test/auth/qr/link", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun temporaryErrorViewHidesTheErrorAfterThreeSeconds() {
        val view = TemporaryErrorView(app)
        view.showError("offline")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertEquals(View.VISIBLE, view.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        // The error stays visible at 2999 ms and is gone one millisecond later, so it hides at
        // exactly 3000 ms.
        assertEquals(View.GONE, view.visibility)
    }
}
