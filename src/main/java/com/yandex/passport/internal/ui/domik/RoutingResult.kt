package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.flags.FlagResolver

/** Where a caller asks the domik to start: a SAML sign-in page, or an account's social configuration. */
sealed class RoutingResult {
    class SamlSsoResult(val url: String) : RoutingResult()

    class AccountResult(val selectedItem: AccountConfiguration) : RoutingResult()
}

/** The account item a sign-in by an account's own sign-in (its social network) goes to. */
internal class AuthMethodResolver(private val track: AuthTrack, private val flags: FlagResolver) {
    fun resolve(): RoutingResult.AccountResult? =
        track.masterAccount?.let(AccountConfiguration::fromMasterAccount)?.let(RoutingResult::AccountResult)
}
