package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.AccountConfiguration

/** Where a caller asks the domik to start: a SAML sign-in page, or an account's social configuration. */
sealed class RoutingResult {
    class SamlSsoResult(val url: String) : RoutingResult()

    class AccountResult(val selectedItem: AccountConfiguration) : RoutingResult()
}

/** The account item a sign-in by an account's own sign-in (its social network) goes to. */
internal class AuthMethodResolver(private val track: AuthTrack, private val flags: com.yandex.passport.internal.flags.FlagResolver) {
    fun resolve(): RoutingResult.AccountResult? =
        track.masterAccount?.let(com.yandex.passport.internal.AccountConfiguration::fromMasterAccount)?.let(RoutingResult::AccountResult)
}
