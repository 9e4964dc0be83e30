package com.yandex.passport.internal.ui.domik

import androidx.annotation.LayoutRes
import com.yandex.passport.R
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.LoginProperties4
import com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper
import com.yandex.passport.internal.ui.bind_phone.phone_number.PhoneNumberViewModel
import com.yandex.passport.internal.ui.bind_phone.sms.SmsViewModel
import com.yandex.passport.internal.ui.domik.identifier.DomikPasswordBase
import com.yandex.passport.internal.ui.domik.password.PasswordAuthViewModel
import com.yandex.passport.internal.usecase.CountrySuggestionUseCase
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase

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

    private val bindPhoneHelper by lazy {
        BindPhoneHelper(
            global.clientChooser, global.accountsRetriever, global.accountsUpdater, global.suggestedLanguageUseCase,
            CountrySuggestionUseCase(global.context), CoroutineDispatchers(),
        )
    }

    fun newBindPhoneNumberViewModel() = PhoneNumberViewModel(bindPhoneHelper, domikRouter, statefulReporter)

    fun newBindPhoneSmsViewModel() = SmsViewModel(bindPhoneHelper, domikRouter, statefulReporter)
}

/** The layouts of the domik's pages. */
class DomikDesignProvider {
    @LayoutRes
    val identifierLayout: Int = R.layout.passport_fragment_domik_identifier

    @LayoutRes
    val passwordLayout: Int = R.layout.passport_fragment_domik_password
}
