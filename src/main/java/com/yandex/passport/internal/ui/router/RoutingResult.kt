package com.yandex.passport.internal.ui.router

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.properties.LoginProperties

/** Where the login router sends a sign-in: the native screens, the web page, or a mailbox's own servers (to [MailOAuthFlow.account] again, if any). */
internal sealed class RoutingResult {
    class NativeFlow(val loginProperties: LoginProperties) : RoutingResult()

    class WebFlow(val loginProperties: LoginProperties) : RoutingResult()

    class MailOAuthFlow(val loginProperties: LoginProperties, val account: MasterAccount?) : RoutingResult()
}
