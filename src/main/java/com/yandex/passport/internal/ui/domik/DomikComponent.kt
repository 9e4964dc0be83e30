package com.yandex.passport.internal.ui.domik

import androidx.annotation.LayoutRes
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.LoginProperties4
import com.yandex.passport.internal.ui.domik.identifier.DomikPasswordBase
import com.yandex.passport.internal.ui.domik.password.PasswordAuthViewModel
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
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
        val domikComponent: DomikComponent
    }

    val statefulReporter = DomikStatefulReporter(global.eventReporter.analyticsTracker)

    val domikRouter = DomikRouter2(
        global.context, commonViewModel, global.flagResolver, properties, statefulReporter,
        global.accountsRetriever.retrieve(), global.eventReporter, global.contextUtils,
    )

    val regRouter = RegistrationRouter(commonViewModel, global.flagResolver)

    val domikDesignProvider = DomikDesignProvider()

    val domikLoginHelper by lazy {
        DomikLoginHelper(global.clientChooser, properties, global.loginController, AuthorizeByPasswordRequest(global.clientChooser), RegisterPhonishUseCase())
    }

    private val loginProperties4 get() = global.properties

    private fun newStartAuthorizationUseCase() = StartAuthorizationUseCase(global.clientChooser, global.contextUtils, properties)

    private fun newPasswordAuthViewModel() = PasswordAuthViewModel(
        domikLoginHelper, global.eventReporter, global.clientChooser, global.flagResolver, global.contextUtils, global.analyticsHelper,
        loginProperties4, statefulReporter, domikRouter, regRouter, domikRouter, global.authByCookieUseCase,
        RequestSmsUseCase(global.clientChooser, global.contextUtils), RequestSmsUseCase(global.clientChooser, global.contextUtils),
        newStartAuthorizationUseCase(),
    )

    // The view models of the pages.
    fun newIdentifierViewModel(): DomikPasswordBase = newPasswordAuthViewModel()

    fun newPasswordViewModel(): PasswordAuthViewModel = newPasswordAuthViewModel()

    // The lite (magic link) pages and the lite registration's.
    val liteRegRouter = LiteRegRouter(commonViewModel, domikRouter, global.flagResolver)

    fun newSendMagicLinkVewModel() =
        SendMagicLinkViewModel(global.clientChooser, global.contextUtils, global.analyticsHelper, properties, statefulReporter, domikRouter)

    fun newLiteAccountPullingViewModel() = LiteDomikViewModel(
        domikLoginHelper, Clock(), MagicLinkStatusRequest(global.backend), liteRegRouter, domikRouter, global.context, statefulReporter,
    )

    fun newLiteRegPhoneNumberViewModel() =
        LiteRegPhoneNumberViewModel(domikLoginHelper, liteRegRouter, statefulReporter, RequestSmsUseCase(global.clientChooser, global.contextUtils))

    fun newLiteRegViewModel() = LiteRegViewModel(
        SmsCodeVerificationRequest(global.clientChooser), RequestSmsUseCase(global.clientChooser, global.contextUtils),
        domikLoginHelper, liteRegRouter, statefulReporter,
    )

    fun newLiteRegChoosePasswordViewModel() = ChoosePasswordViewModel(domikLoginHelper, liteRegRouter, statefulReporter)
}

/** The layouts of the domik's pages. */
class DomikDesignProvider {
    @LayoutRes
    val identifierLayout: Int = R.layout.passport_fragment_domik_identifier

    @LayoutRes
    val passwordLayout: Int = R.layout.passport_fragment_domik_password

    @LayoutRes
    val introLayout: Int = R.layout.passport_fragment_domik_lite_intro

    @LayoutRes
    val messageSentLayout: Int = R.layout.passport_fragment_domik_lite_message_sent

    @LayoutRes
    val appLinkLandingLayout: Int = R.layout.passport_fragment_domik_lite_landing
}
