/*
 * Checks where DomikRouter sends each start and each authentication result, and which callback
 * StartAuthorizationUseCase picks for a login. A fresh DomikRouter is built for every call from
 * the process component, the shared CommonViewModel and the LoginProperties tweaked by the lambda.
 * After each call the main looper is idled. The answer is read from common.pages, as the screen
 * type or the fragment its factory makes, or from common.domikResults. The use-case test records
 * the name of whichever callback fires, or the error code.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Bundle
import android.os.Looper
import com.yandex.passport.R
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.AuthSource
import com.yandex.passport.api.Filter
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.properties.FilterProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.properties.UserInfoAccount
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.bind_phone.phone_number.BindPhoneNumberFragment
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.identifier.IdentifierFragment
import com.yandex.passport.internal.ui.domik.native_to_browser.NativeToBrowserDialog
import com.yandex.passport.internal.ui.domik.phone_number.PhoneNumberFragment
import com.yandex.passport.internal.ui.domik.relogin.ReloginFragment
import com.yandex.passport.internal.ui.domik.samlsso.SamlSsoFragment
import com.yandex.passport.internal.ui.domik.social.phone.SocialPhoneFragment
import com.yandex.passport.internal.ui.domik.totp.TotpFragment
import com.yandex.passport.internal.ui.domik.turbo.TurboFragment
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.social.AccountSelectionFragment
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

/** The page each start and each result goes to (DomikRouter.processStartArguments, routeDomikResult). */
@RunWith(RobolectricTestRunner::class)
class DomikRoutingTest : WithSignInBackend() {
    /**
     * Shared by every router in a test, so each call's page replaces the previous one in pages.
     */
    private val common = CommonViewModel()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun router(properties: LoginProperties.Builder.() -> Unit) = getPassportProcessGlobalComponent().run {
        DomikRouter(
            context, common, flagResolver, LoginProperties.Builder().apply(properties).build(),
            DomikStatefulReporter(eventReporter.analyticsTracker), accountsRetriever.retrieve(), eventReporter, contextUtils,
        )
    }

    private fun start(extras: Bundle = Bundle(), accounts: List<MasterAccount> = emptyList(), properties: LoginProperties.Builder.() -> Unit = {}) =
        router(properties).processStartArguments(extras, accounts, null).let { idle(); common.pages.value!!.screentype }

    private fun afterAuth(account: MasterAccount, properties: LoginProperties.Builder.() -> Unit = {}): String? {
        // Cleared first so a page from the previous call is not read. When no page is pushed, the
        // finished account's name is returned instead.
        common.pages.value = null
        router(properties).onAuthResult(null, DomikResult.create(account, null, AuthSource.EMPTY))
        idle()
        return common.pages.value?.screentype ?: common.domikResults.value?.masterAccount?.accountName
    }

    @Test
    fun startsAndResultsGoToTheirPages() {
        val plain = backend.storedAccount("plain")
        val withPhone = backend.storedAccount("phoned", phone = "+79001234567")
        val social = backend.storedAccount("social", alias = 6)
        // No arguments give the identifier page, a selected uid gives account selection, and a
        // userInfoAccount with a phone gives the bind-phone SMS page.
        assertEquals(IdentifierFragment.TAG, start())
        assertEquals(AccountSelectionFragment.TAG, start { selectedUid = plain.uid })
        assertEquals(BindPhoneSmsFragment.TAG, start { userInfoAccount = UserInfoAccount(null, "+79001234567") }) // turbo
        for (account in listOf(withPhone, plain)) { // by its phone, or its login
            // The is_relogin flag with the account written into the bundle must give the relogin
            // page for both accounts.
            assertEquals(ReloginFragment.TAG, start(Bundle().apply { putBoolean("is_relogin", true); MasterAccount.Factory.toBundle(this, account) }))
        }
        // A forced filter on the phoneless account asks for a number. Registration-only and a
        // PHONISH-only filter give the phone page. Given credentials stay on the identifier page,
        // with their login put into the track argument.
        assertEquals(BindPhoneNumberFragment.TAG, start(accounts = listOf(plain)) { forcedFilter = FilterProperties(plain.uid) })
        assertEquals(PhoneNumberFragment.TAG, start { isRegistrationOnly = true })
        assertEquals(PhoneNumberFragment.TAG, start { setFilter(Filter.FilterBuilder.createBuilder().withTypes(AccountType.PHONISH).build()) })
        assertEquals(IdentifierFragment.TAG, start { userCredentials = UserCredentials(com.yandex.passport.internal.Environment.PRODUCTION, "given", null) })
        assertEquals("given", (common.pages.value!!.factory() as BaseDomikFragment<*, *>).requireArguments().getParcelable<AuthTrack>("track")!!.login)

        // The plain account's result ends with the account itself. A forced filter asks the
        // phoneless account for a number, but not phoned. The alias 6 account gets the social
        // phone page unless the filter asks for SOCIAL.
        assertEquals("plain", afterAuth(plain))
        assertEquals(BindPhoneNumberFragment.TAG, afterAuth(plain) { forcedFilter = FilterProperties(plain.uid) })
        assertEquals("phoned", afterAuth(withPhone) { forcedFilter = FilterProperties(withPhone.uid) })
        assertEquals(SocialPhoneFragment.TAG, afterAuth(social)) // its registration is completed
        assertEquals("social", afterAuth(social) { setFilter(Filter.FilterBuilder.createBuilder().withTypes(AccountType.SOCIAL).build()) })
    }

    @Test
    fun samlTurboNativeToBrowserAndOtpGoToTheirPages() {
        val plain = backend.storedAccount("plain")
        // A SAML routing result opens the SAML page, and a userInfoAccount with a phone makes the
        // turbo fragment.
        router {}.processStartArguments(Bundle(), emptyList(), RoutingResult.SamlSsoResult("https://idp.test/saml"))
        idle()
        assertTrue(common.pages.value!!.factory() is SamlSsoFragment)
        start { userInfoAccount = UserInfoAccount(null, "+79001234567") }
        assertTrue(common.pages.value!!.factory() is TurboFragment)

        // Locale ru, the native_to_browser override and a track asking for native-to-browser auth
        // together make the result show NativeToBrowserDialog.
        RuntimeEnvironment.setQualifiers("ru")
        getPassportProcessGlobalComponent().experimentsOverrides.setOverride("native_to_browser", "2") // as a checkbox
        router {}.onAuthResult(AuthTrack.create(LoginProperties.Builder().build()).withNativeToBrowserAuth(true), DomikResult.create(plain, null, AuthSource.EMPTY))
        idle()
        assertEquals(NativeToBrowserDialog.TAG, common.pages.value!!.screentype)

        // The OTP case runs through a real host, so the TOTP fragment can be read from its
        // container.
        val host = build(GlobalRouterActivity::class.java, GlobalRouterActivity.createIntent(RuntimeEnvironment.getApplication(), RouterProperties())).setup().get()
        // Delegates everything to plain but reports an OTP code, which sends the result to the
        // TOTP page.
        val withOtp = object : MasterAccount by plain { override fun getOtpCode() = "123456" }
        host.domikComponent.domikRouter.onAuthResult(AuthTrack.create(host.domikComponent.properties).withLogin("plain"), DomikResult.create(withOtp, null, AuthSource.EMPTY))
        idle()
        assertEquals(TotpFragment.TAG, host.supportFragmentManager.findFragmentById(R.id.container)!!.tag)
    }

    @Test
    fun startAnswerPicksTheWayToSignIn() {
        // Backend accounts: alice with defaults, lite with alias 5, soc with alias 6, and ph with
        // alias 10 and a phone.
        backend.addAccount("alice", "pw")
        backend.addAccount("lite", "pw", alias = 5)
        backend.addAccount("soc", "pw", alias = 6)
        backend.addAccount("ph", "pw", phone = "+79005550000", alias = 10)
        val component = getPassportProcessGlobalComponent()
        // Runs the use case once with the given login, password and filter types, and returns the
        // name of the callback that was called or the error code. way stays empty if no callback
        // fires.
        fun way(login: String, password: String? = null, types: Array<AccountType> = emptyArray()): String {
            val properties = LoginProperties.Builder().withFilter(Filter.FilterBuilder.createBuilder().withTypes(*types).build()).build()
            var way = ""
            fun found(name: String): (AuthTrack) -> Unit = { way = name }
            // The callbacks in Params order are magic link, sms, password, auto login, register,
            // not found, lite, account and error.
            StartAuthorizationUseCase(component.clientChooser, component.contextUtils, properties).execute(
                StartAuthorizationUseCase.Params(
                    AuthTrack.create(properties).withLogin(login).withPassword(password), found("magicLink"), found("sms"), found("password"),
                    found("autoLogin"), { way = "register" }, found("notFound"), found("lite"), found("account"), { _, e -> way = e.errorCode },
                )
            )
            return way
        }
        // A known login asks for the password, and with pw given it signs in automatically. An
        // unknown login is not found, or goes to registration under a PORTAL filter. lite and soc
        // get their own ways, and the phone number goes to SMS.
        assertEquals("password", way("alice"))
        assertEquals("autoLogin", way("alice", "pw"))
        assertEquals("notFound", way("nobody"))
        assertEquals("register", way("nobody", types = arrayOf(AccountType.PORTAL)))
        assertEquals("lite", way("lite"))
        assertEquals("account", way("soc"))
        assertEquals("sms", way("+79005550000"))
        // One failing backend call makes the same lookup report backend.failed through the error
        // callback.
        backend.failNext("backend.failed", 1)
        assertEquals("backend.failed", way("alice"))
    }
}
