package com.yandex.passport.internal.ui.social.gimap

import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.ui.UiError

/** The server-settings steps: signs in through the IMAP and SMTP servers given; a failure is shown as its [ErrorType]. */
class GimapServerPrefsViewModel(viewModel: GimapViewModel, analytics: EventReporter, private val loginController: LoginController) :
    BaseGimapViewModel(viewModel, analytics) {
    override fun performLogin(properties: AuthProperties): MasterAccount =
        loginController.createAccount(properties.environment, properties.toExtAuthCredits(), AnalyticsFromValue.gimapLogin())

    override fun handleAuthError(errorType: ErrorType) {
        super.handleAuthError(errorType)
        showError(UiError(errorType.code))
    }
}
