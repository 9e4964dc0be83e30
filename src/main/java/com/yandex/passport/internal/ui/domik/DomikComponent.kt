/*
 * Wires a domik host's pages from the process-wide global component. The routers and the reporter
 * are built once per component and shared. Each factory method builds a fresh view model on every
 * call. Every router holds the host's commonViewModel, so a page's view model navigates by posting
 * to it. domikLoginHelper and bindPhoneHelper are built lazily and then shared. Use cases and
 * request objects are mostly made new for each view model. Properties initialise in declaration
 * order, so a field must stay below the ones it takes.
 */
package com.yandex.passport.internal.ui.domik

import android.view.View
import androidx.annotation.LayoutRes
import com.yandex.passport.R
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest

import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.phone_number.PhoneNumberViewModel as BindPhoneNumberViewModel
import com.yandex.passport.internal.ui.bind_phone.sms.SmsViewModel
import com.yandex.passport.internal.usecase.CountrySuggestionUseCase
import com.yandex.passport.internal.ui.domik.call.CallConfirmViewModel
import com.yandex.passport.internal.ui.domik.captcha.CaptchaViewModel
import com.yandex.passport.internal.ui.domik.identifier.BaseAuthViewModel
import com.yandex.passport.internal.ui.domik.password.PasswordAuthViewModel
import com.yandex.passport.internal.ui.domik.relogin.ReloginViewModel
import com.yandex.passport.internal.ui.domik.smsauth.AuthBySmsViewModel
import com.yandex.passport.internal.ui.domik.social.SocialRegRouter
import com.yandex.passport.internal.ui.domik.social.chooselogin.SocialRegChooseLoginViewModel
import com.yandex.passport.internal.ui.domik.social.choosepassword.SocialRegChoosePasswordViewModel
import com.yandex.passport.internal.ui.domik.social.phone.SocialRegPhoneNumberViewModel
import com.yandex.passport.internal.ui.domik.social.phone.SocialRegSmsViewModel
import com.yandex.passport.internal.ui.domik.social.start.SocialStartFragment
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationViewModel
import com.yandex.passport.internal.ui.domik.phone_number.PhoneNumberViewModel
import com.yandex.passport.internal.ui.domik.sms.neophonishauth.NeoPhonishAuthViewModel
import com.yandex.passport.internal.ui.domik.username.UsernameViewModel
import com.yandex.passport.internal.ui.domik.totp.TotpViewModel
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.internal.usecase.StartRegistrationUseCase
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.ui.domik.lite.LiteDomikViewModel
import com.yandex.passport.internal.ui.domik.lite.SendMagicLinkViewModel
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.ui.domik.litereg.LiteRegViewModel
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.ChoosePasswordViewModel
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneNumberViewModel

/**
 * The domik's objects for one host (GlobalRouterActivity): its routers over the host's
 * [commonViewModel], the sign-in [properties], and a factory of each page's view model.
 */
internal class DomikComponent(
    val global: PassportProcessGlobalComponent,
    val commonViewModel: CommonViewModel,
    val properties: LoginProperties,
) {
    /** A host of domik pages: the component they take their objects from. */
    interface Owner {
        /**
         * Pages read this from their host to reach the component's routers and factories.
         */
        val domikComponent: DomikComponent
    }

    /**
     * One reporter per component, passed to every router and view model made here, so all pages of
     * this host report into the same instance.
     */
    val statefulReporter = DomikStatefulReporter(global.eventReporter.analyticsTracker)

    /**
     * Takes statefulReporter, so it must stay declared below it. accountsRetriever.retrieve() runs
     * once, at component construction, and its result goes to the router.
     */
    val domikRouter = DomikRouter(
        global.context, commonViewModel, global.flagResolver, properties, statefulReporter,
        global.accountsRetriever.retrieve(), global.eventReporter, global.contextUtils,
    )

    /**
     * Registration navigation. It shares commonViewModel with domikRouter, so both post pages to
     * the same host.
     */
    val regRouter = RegistrationRouter(commonViewModel, global.flagResolver)

    /**
     * Routes social registration and hands some steps to domikRouter, so it must be declared after
     * it.
     */
    val socialRegRouter = SocialRegRouter(commonViewModel, domikRouter)

    val domikDesignProvider = DomikDesignProvider()

    /**
     * Built on first access and then reused by every view model of this component; Kotlin's
     * default lazy is synchronised.
     */
    val domikLoginHelper by lazy {
        // Makes its own AuthorizeByPasswordRequest and RegisterPhonishUseCase instead of sharing
        // them with the view models.
        DomikLoginHelper(global.clientChooser, properties, global.loginController, AuthorizeByPasswordRequest(global.clientChooser), RegisterPhonishUseCase(global.clientChooser))
    }

    /**
     * A new use case on each call, so each view model that takes one gets its own.
     */
    private fun newStartAuthorizationUseCase() = StartAuthorizationUseCase(global.clientChooser, global.contextUtils, properties)

    /**
     * Two separate RequestSmsUseCase instances fill two constructor parameters, and both routers
     * are passed.
     */
    private fun newPasswordAuthViewModel() = PasswordAuthViewModel(
        domikLoginHelper, global.eventReporter, global.clientChooser, global.flagResolver, global.contextUtils, global.analyticsHelper,
        global.properties, statefulReporter, domikRouter, regRouter, global.authByCookieUseCase,
        RequestSmsUseCase(global.clientChooser, global.contextUtils), RequestSmsUseCase(global.clientChooser, global.contextUtils),
        newStartAuthorizationUseCase(),
    )

    // The view models of the pages.
    fun newIdentifierViewModel(): BaseAuthViewModel = newPasswordAuthViewModel()

    /**
     * Like newIdentifierViewModel, a new PasswordAuthViewModel on each call, so the identifier and
     * password pages never share one instance.
     */
    fun newPasswordViewModel(): PasswordAuthViewModel = newPasswordAuthViewModel()

    /**
     * Navigates through socialRegRouter, not domikRouter.
     */
    fun newSocialStartViewModel() = SocialStartFragment.StartViewModel(global.clientChooser, socialRegRouter)

    /**
     * Requests the SMS code with its own RequestSmsUseCase and reports through the shared
     * statefulReporter.
     */
    fun newSocialRegPhoneNumberViewModel() =
        SocialRegPhoneNumberViewModel(socialRegRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils))

    /**
     * Verifies the code and can request it again; each call builds its own request and use case.
     */
    fun newSocialRegSmsViewModel() =
        SocialRegSmsViewModel(SmsCodeVerificationRequest(global.clientChooser), RequestSmsUseCase(global.clientChooser, global.contextUtils), socialRegRouter)

    /**
     * Unlike its social neighbours, this one navigates through domikRouter rather than
     * socialRegRouter.
     */
    fun newSocialRegChooseLoginViewModel() = SocialRegChooseLoginViewModel(
        global.loginController, global.clientChooser, domikRouter, statefulReporter, global.suggestedLanguageUseCase, LoginValidationRequest(global.clientChooser),
    )

    /**
     * Sets the password through loginController and moves on through socialRegRouter.
     */
    fun newSocialRegChoosePasswordViewModel() =
        SocialRegChoosePasswordViewModel(global.loginController, global.clientChooser, socialRegRouter, statefulReporter, global.suggestedLanguageUseCase)

    /**
     * A new instance on each call, like newStartAuthorizationUseCase.
     */
    private fun newStartRegistrationUseCase() = StartRegistrationUseCase(global.clientChooser, global.contextUtils)

    /**
     * Starts registration by phone and moves on through regRouter.
     */
    fun newPhoneNumberViewModel() = PhoneNumberViewModel(regRouter, statefulReporter, newStartRegistrationUseCase())

    /**
     * Gets both routers, since after the call is confirmed it may continue either registration or
     * sign-in.
     */
    fun newCallConfirmViewModel() = CallConfirmViewModel(
        domikLoginHelper, SmsCodeVerificationRequest(global.clientChooser), domikRouter, regRouter, statefulReporter, newStartRegistrationUseCase(),
    )

    /**
     * Gets both routers as well, plus the shared domikLoginHelper.
     */
    fun newUsernameViewModel() = UsernameViewModel(
        global.clientChooser, domikLoginHelper, regRouter, domikRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils),
    )

    /**
     * Gets only domikRouter; validates the login with its own LoginValidationRequest.
     */
    fun newPasswordCreationViewModel() = PasswordCreationViewModel(domikLoginHelper, domikRouter, statefulReporter, LoginValidationRequest(global.clientChooser))

    /**
     * Verifies the SMS code and can request it again, navigating through domikRouter.
     */
    fun newNeoPhonishAuthViewModel() = NeoPhonishAuthViewModel(
        domikLoginHelper, SmsCodeVerificationRequest(global.clientChooser), domikRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils),
    )

    /**
     * Loads the captcha image through global.imageLoadingClient.
     */
    fun newCaptchaViewModel() = CaptchaViewModel(domikLoginHelper, global.imageLoadingClient, global.eventReporter, domikRouter, statefulReporter)

    /**
     * Only the shared login helper and domikRouter.
     */
    fun newTotpViewModel() = TotpViewModel(domikLoginHelper, domikRouter)

    /**
     * Same request, helper and router set as the neo-phonish page, in a different constructor
     * order.
     */
    fun newAuthBySmsViewModel() = AuthBySmsViewModel(
        SmsCodeVerificationRequest(global.clientChooser), domikLoginHelper, domikRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils),
    )

    /**
     * Takes properties directly and its own start-authorization use case, not the shared login
     * helper.
     */
    fun newReloginViewModel() = ReloginViewModel(
        global.clientChooser, domikRouter, global.contextUtils, global.analyticsHelper, properties, statefulReporter,
        RequestSmsUseCase(global.clientChooser, global.contextUtils), newStartAuthorizationUseCase(),
    )

    // The lite (magic link) pages and the lite registration's.
    val liteRegRouter = LiteRegRouter(commonViewModel, domikRouter, global.flagResolver)

    /**
     * liteRegRouter, declared just above, is initialised after domikRouter, which it takes. The
     * lite factories below use it only once the component exists.
     */
    fun newSendMagicLinkViewModel() =
        SendMagicLinkViewModel(global.clientChooser, global.contextUtils, global.analyticsHelper, properties, statefulReporter, domikRouter)

    /**
     * Gets a new Clock per view model, and its status request is built over global.backend rather
     * than clientChooser.
     */
    fun newLiteAccountPullingViewModel() = LiteDomikViewModel(
        domikLoginHelper, Clock(), MagicLinkStatusRequest(global.backend), liteRegRouter, domikRouter, global.context, statefulReporter,
    )

    /**
     * Lite registration's phone step, navigating through liteRegRouter.
     */
    fun newLiteRegPhoneNumberViewModel() =
        LiteRegPhoneNumberViewModel(domikLoginHelper, liteRegRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils))

    /**
     * Verifies the code and can request it again, with its own instances of each.
     */
    fun newLiteRegViewModel() = LiteRegViewModel(
        SmsCodeVerificationRequest(global.clientChooser), RequestSmsUseCase(global.clientChooser, global.contextUtils),
        domikLoginHelper, liteRegRouter, statefulReporter,
    )

    /**
     * The lite registration's password step, through liteRegRouter.
     */
    fun newLiteRegChoosePasswordViewModel() = ChoosePasswordViewModel(domikLoginHelper, liteRegRouter, statefulReporter)

    /**
     * Built on first use and shared by both bind-phone pages, so the number and SMS steps work
     * with one helper instance.
     */
    private val bindPhoneHelper by lazy {
        // Gets its own CountrySuggestionUseCase and a new CoroutineDispatchers.
        BindPhoneHelper(
            global.clientChooser, global.accountsRetriever, global.accountsUpdater, global.suggestedLanguageUseCase,
            CountrySuggestionUseCase(global.context), CoroutineDispatchers(),
        )
    }

    /**
     * Imported under an alias, since a different PhoneNumberViewModel serves registration.
     */
    fun newBindPhoneNumberViewModel() = BindPhoneNumberViewModel(bindPhoneHelper, domikRouter, statefulReporter)

    /**
     * Shares bindPhoneHelper with the number page above.
     */
    fun newBindPhoneSmsViewModel() = SmsViewModel(bindPhoneHelper, domikRouter, statefulReporter)
}

/** The layouts of the domik's pages. */
class DomikDesignProvider {
    @LayoutRes
    val identifierLayout: Int = R.layout.passport_fragment_domik_identifier

    @LayoutRes
    val passwordLayout: Int = R.layout.passport_fragment_domik_password

    @LayoutRes
    val passwordCreationLayout: Int = R.layout.passport_fragment_domik_password_creation

    /** How a field's error line stands while it has no error. */
    fun errorVisibility(): Int = View.GONE

    @LayoutRes
    val captchaLayout: Int = R.layout.passport_fragment_domik_captcha

    @LayoutRes
    val totpLayout: Int = R.layout.passport_fragment_domik_totp

    /**
     * The three lite layouts below serve the magic link's pages.
     */
    @LayoutRes
    val introLayout: Int = R.layout.passport_fragment_domik_lite_intro

    @LayoutRes
    val messageSentLayout: Int = R.layout.passport_fragment_domik_lite_message_sent

    @LayoutRes
    val appLinkLandingLayout: Int = R.layout.passport_fragment_domik_lite_landing
}
