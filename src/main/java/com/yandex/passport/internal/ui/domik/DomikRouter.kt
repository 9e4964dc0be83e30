/*
 * Decides which sign-in, registration or phone-binding screen comes next, and which finished
 * result leaves the flow. A screen is posted as a FragmentPage on commonViewModel.pages, a
 * finished DomikResult on commonViewModel.domikResults, and an OTP prompt on
 * commonViewModel.otpRequests. processStartArguments picks the first screen from the launch extras
 * and loginProperties. After that, the public on...Result methods send each step's outcome through
 * routeDomikResult, which picks social auth, an OTP request, phone binding or a native-to-browser
 * dialog before posting. Every page carries a lambda that builds its fragment, so the router
 * itself never builds a fragment when posting, and it keeps no mutable state of its own.
 */
package com.yandex.passport.internal.ui.domik

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import androidx.fragment.app.Fragment
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.AuthSource
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.AccountMapper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.PassportAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.flags.FeatureFlags
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.flags.NativeToBrowserMode
import com.yandex.passport.internal.flags.isEnabled
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.properties.FilterProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.bind_phone.phone_number.BindPhoneNumberFragment
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.domik.extaction.ExternalActionFragment
import com.yandex.passport.internal.ui.domik.identifier.IdentifierFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountIntroFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountAppLinkLandingFragment
import com.yandex.passport.internal.ui.domik.native_to_browser.NativeToBrowserDialog
import com.yandex.passport.internal.ui.domik.phone_number.PhoneNumberFragment
import com.yandex.passport.internal.ui.domik.relogin.ReloginFragment
import com.yandex.passport.internal.ui.domik.samlsso.SamlSsoFragment
import com.yandex.passport.internal.ui.domik.social.SocialAuthTrack
import com.yandex.passport.internal.ui.domik.social.SocialAuthUtils
import com.yandex.passport.internal.ui.domik.social.phone.SocialPhoneFragment
import com.yandex.passport.internal.ui.domik.social.start.SocialStartFragment
import com.yandex.passport.internal.ui.domik.turbo.TurboFragment
import com.yandex.passport.internal.ui.social.AccountSelectionFragment
import com.yandex.passport.internal.ui.domik.captcha.CaptchaFragment
import com.yandex.passport.internal.ui.domik.lite.LiteAccountMessageSentFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.smsauth.AuthBySmsFragment
import com.yandex.passport.internal.ui.domik.totp.TotpFragment
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger

/**
 * Creates the pages of sign-in and registration and hands them to [CommonViewModel] to show: where a
 * start goes, the sign-in steps, and where a result goes.
 */
internal class DomikRouter(
    private val context: Context,
    private val commonViewModel: CommonViewModel,
    private val flagRepository: FlagResolver,
    private val loginProperties: LoginProperties,
    private val statefulReporter: DomikStatefulReporter,
    private val masterAccounts: AccountMapper,
    private val eventReporter: EventReporter,
    private val contextUtils: ContextUtils
) {
    /**
     * Reports the track's mailing subscription, if any, before routing, so the report is made
     * whatever page routing ends on. The track goes along so that its login and auth methods can
     * steer the social and OTP decisions in routeDomikResult.
     */
    fun onAuthResult(authTrack: AuthTrack?, domikResult: DomikResult, showAsTransparent: Boolean = true) {
        authTrack?.mailingSubscription?.let { statefulReporter.report(it) }
        routeDomikResult(domikResult, authTrack, showAsTransparent)
    }

    /**
     * Wraps the outcome in BindPhoneDomikResult with the track's forced filter and phone number.
     * It skips the social and OTP checks of routeDomikResult: only the native-to-browser checks
     * stand between this result and domikResults.
     */
    fun onBindPhoneResult(bindPhoneTrack: BindPhoneTrack) {
        routeDomikResultWithChecks(
            bindPhoneTrack,
            BindPhoneDomikResult(bindPhoneTrack.domikResult, bindPhoneTrack.forcedFilter, bindPhoneTrack.phoneNumber),
            bindPhoneTrack.nativeToBrowserAuthRequested
        )
    }

    /**
     * Skips the social-auth checks of routeDomikResult and goes straight to the OTP decision. It
     * always passes true for showAsTransparent.
     */
    fun onSocialResult(track: SocialAuthTrack, domikResult: DomikResult) {
        routeAuthTrack(domikResult, track, true)
    }

    /**
     * Reports whether the lite flow came from a phone, then routes the result like any other, with
     * the RegTrack as the track.
     */
    fun onLiteResult(liteTrack: RegTrack, domikResult: DomikResult, fromPhone: Boolean, showAsTransparent: Boolean = true) {
        statefulReporter.reportLite(fromPhone)
        routeDomikResult(domikResult, liteTrack, showAsTransparent)
    }

    /**
     * Reports the registration info, then routes with the default showAsTransparent of true.
     */
    fun onRegistrationResult(regTrack: RegTrack, domikResult: DomikResult) {
        statefulReporter.report(regTrack.reportingInfo)
        routeDomikResult(domikResult, regTrack)
    }

    /**
     * Unlike onRegistrationResult, this posts straight to domikResults, so no social, OTP,
     * phone-binding or browser step can follow.
     */
    fun onRegistrationFinished(regTrack: RegTrack, domikResult: DomikResult) {
        statefulReporter.report(regTrack.reportingInfo)
        commonViewModel.domikResults.postValue(domikResult)
    }

    /**
     * Routes with no track. routeAuthTrack then sees no login and never posts an OTP request, and
     * a phonish account with authType 5 goes to handleMasterAccount instead of social auth.
     */
    fun onDomikResult(domikResult: DomikResult, showAsTransparent: Boolean = true) {
        routeDomikResult(domikResult, null, showAsTransparent)
    }

    /**
     * Chooses exactly one outcome, in this order: a suggestion with a uid opens account selection
     * for that uid whatever its permission flags say; then instant auth; then full auth with the
     * given regTrack; then the not-allowed callback. Example: hasUid is true but uid is null,
     * instant is false and full is true, so fullAuthCallback(regTrack) runs.
     */
    fun onSuggestedAccount(
        regTrack: RegTrack,
        selectedSuggestedAccount: AccountSuggestResult.Suggestion,
        instantAuthCallback: () -> Unit,
        authNotAllowedCallback: () -> Unit,
        fullAuthCallback: (RegTrack) -> Unit
    ) {

        val isInstantAuthAllowed = selectedSuggestedAccount.isInstantAuthAllowed
        val isFullAuthAllowed = selectedSuggestedAccount.isFullAuthAllowed
        val uid = selectedSuggestedAccount.uid

        // Both checks are needed because hasUid and uid are read separately. If hasUid is true but
        // uid is null, the call falls through to the permission flags.
        if (selectedSuggestedAccount.hasUid && uid != null) {
            showAccountItem(
                true,
                selectedItem = AccountConfiguration.create(uid),
                allowSwitching = true,
                authTrackMasterAccount = null)
        } else if (isInstantAuthAllowed) {
            instantAuthCallback()
        } else if (isFullAuthAllowed) {
            fullAuthCallback(regTrack)
        } else {
            authNotAllowedCallback()
        }
    }

    /**
     * Posted in DIALOG mode. The fragment is built from the given track and confirmation result
     * only when the page's lambda runs.
     */
    fun showBindPhoneSms(
        bindPhoneTrack: BindPhoneTrack,
        result: PhoneConfirmationResult.BindPhoneConfirmationResult
    ) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createBindPhoneSmsFragment(bindPhoneTrack, result) },
                BindPhoneSmsFragment.TAG, true, FragmentPage.ShowMode.DIALOG
            )
        )
    }

    /**
     * Builds an ExternalActionFragment for the given track and posts it with ShowMode.NONE under
     * IdentifierFragment.TAG.
     */
    fun showAuthFragment(authTrack: AuthTrack) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createExternalActionFragment(authTrack) },
                IdentifierFragment.TAG, true, FragmentPage.ShowMode.NONE
            )
        )
    }

    /**
     * A filter limited to PHONISH accounts goes to the phone-number registration page. Any other
     * filter shows an IdentifierFragment with a new AuthTrack built from loginProperties.
     */
    fun showAuthIdentifier(showAsTransparent: Boolean) {
        if ((loginProperties.filter.isOnlyType(AccountType.PHONISH))) {
            showRegistrationFromAuth(showAsTransparent)
        } else {
            commonViewModel.pages.postValue(
                FragmentPage(
                    { createIdentifierFragment(this) },
                    IdentifierFragment.TAG, showAsTransparent
                )
            )
        }
    }

    /**
     * Posts the error first, then returns to the identifier page with showAsTransparent false.
     */
    fun onEventError(eventError: UiError) {
        commonViewModel.postEventError(eventError)
        showAuthIdentifier(false)
    }

    /**
     * Posts the lite app-link landing page for the given RegTrack, with true passed in the third
     * slot.
     */
    fun showLiteTrack(track: RegTrack) {
        commonViewModel.pages.postValue(
            FragmentPage({ createLiteFragment(track) }, LiteAccountAppLinkLandingFragment.TAG, true)
        )
    }

    /**
     * This is the last step before a result leaves the router. Example: the language is "ru", the
     * flag is AS_CHECKBOX, no supported default browser is found, and the track asked for browser
     * auth, so the dialog is shown with requested set to true. If the flag is AS_DIALOG and the
     * account allows it instead, the dialog gets false.
     */
    private fun routeDomikResultWithChecks(
        authTrack: BaseTrack?,
        domikResult: DomikResult,
        nativeToBrowserAuthRequested: Boolean) {
        // The dialog form is checked first and always passes nativeToBrowserAuthRequested = false. Both forms
        // need a track. Without one, the result is posted straight to domikResults.
        if (isNativeToBrowserDialog(domikResult) && authTrack != null) {
            showNativeToBrowser(authTrack, domikResult, false)
        } else if (isNativeToBrowserCheckbox(nativeToBrowserAuthRequested) && authTrack != null) {
            showNativeToBrowser(authTrack, domikResult, nativeToBrowserAuthRequested)
        } else {
            commonViewModel.domikResults.postValue(domikResult)
        }
    }

    /**
     * Posts an OTP request only when the track has a login and the account's otpCode is non-empty.
     * Otherwise the result goes on to routeAfterAuth. The cast yields null for any track that is
     * not an AuthTrack.
     */
    private fun routeAuthTrack(domikResult: DomikResult, authTrack: BaseTrack?, showAsTransparent: Boolean) {
        val track = authTrack as? AuthTrack
        val login = authTrack?.login
        if (login != null && domikResult.masterAccount.otpCode.isNotEmpty()) {
            // The login goes into the OTP result only when the AuthTrack's methods do not list
            // OTP, or when there is no AuthTrack or method list. Example: methods [PASSWORD, OTP]
            // give a null login, and methods [PASSWORD] keep the login.
            val otpResult = OtpDomikResult(domikResult, if (track?.authMethods?.contains(AuthMethod.OTP) != true) login else null)

            // Routing stops here. Whatever observes otpRequests gets the wrapped result and the
            // possibly-null AuthTrack.
            commonViewModel.otpRequests.postValue(Pair(otpResult, track))
        } else {
            // The non-OTP path also wraps the result in OtpDomikResult, with a null login.
            routeAfterAuth(OtpDomikResult(domikResult, null), track, showAsTransparent)
        }
    }

    /**
     * Asks for a phone only when the account has neither a confirmed nor a bound phone. Otherwise
     * the result is posted as it is. The loginProperties parameter shadows the field, so the
     * bind-phone track is built from the caller's properties; routeAfterAuth passes a copy
     * narrowed to the signed-in uid.
     */
    private fun showBindPhone(
        loginProperties: LoginProperties,
        showAsTransparent: Boolean,
        domikResult: DomikResult,
        isAccountChangingAllowed: Boolean) {
        if (!domikResult.masterAccount.isPhoneConfirmed && !domikResult.masterAccount.isPhoneBound) {
            commonViewModel.pages.postValue(
                FragmentPage(
                    { createBindPhoneFragment(loginProperties, domikResult, isAccountChangingAllowed) },
                    BindPhoneNumberFragment.TAG, showAsTransparent
                )
            )
        } else {
            commonViewModel.domikResults.postValue(domikResult)
        }
    }

    private fun createBindPhoneFragment(
        loginProperties: LoginProperties,
        domikResult: DomikResult,
        isAccountChangingAllowed: Boolean): Fragment {
        // BindPhoneTrack.create takes the properties, the result and the account-changing flag
        // from showBindPhone.
        return BindPhoneNumberFragment.newInstance(BindPhoneTrack.create(loginProperties, domikResult, isAccountChangingAllowed))
    }

    private fun createBindPhoneSmsFragment(
        bindPhoneTrack: BindPhoneTrack,
        result: PhoneConfirmationResult.BindPhoneConfirmationResult): Fragment {
        return BindPhoneSmsFragment.newInstance(bindPhoneTrack, result)
    }

    private fun createExternalActionFragment(authTrack: AuthTrack): Fragment {
        return ExternalActionFragment.newInstance(authTrack)
    }

    /**
     * Opens the identifier page with the login and password from the launch credentials already
     * filled in.
     */
    private fun showIdentifierWithCredentials(
        showAsTransparent: Boolean,
        userCredentials: UserCredentials) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createIdentifierFragmentWithCredentials(this, userCredentials) },
                IdentifierFragment.TAG, showAsTransparent
            )
        )
    }

    /**
     * The router argument is always this router; only its loginProperties are read. The page
     * starts with a new track and a null error.
     */
    private fun createIdentifierFragment(router: DomikRouter): Fragment {
        return IdentifierFragment.newInstance(AuthTrack.create(router.loginProperties), null)
    }

    /**
     * Same as createIdentifierFragment, but the new track carries the login and password from the
     * credentials.
     */
    private fun createIdentifierFragmentWithCredentials(router: DomikRouter, userCredentials: UserCredentials): Fragment {
        return IdentifierFragment.newInstance(
            AuthTrack.create(router.loginProperties)
                .withLogin(userCredentials.login)
                .withPassword(userCredentials.password),
            null
        )
    }

    private fun createLiteFragment(track: RegTrack): Fragment {
        return LiteAccountAppLinkLandingFragment.newInstance(track)
    }

    /**
     * Shows the lite-account intro for an existing auth track, by default as transparent.
     */
    fun showLiteAuthTrack(authTrack: AuthTrack, showAsTransparent: Boolean = true) {
        commonViewModel.pages.postValue(
            FragmentPage({ createLiteAuthFragment(authTrack) },
                LiteAccountIntroFragment.TAG, showAsTransparent)
        )
    }

    /**
     * Turns the auth track into a RegTrack and marks it for lite auth before handing it to the
     * intro fragment.
     */
    private fun createLiteAuthFragment(authTrack: AuthTrack): Fragment {
        return LiteAccountIntroFragment.newInstance(RegTrack.create(authTrack).withLiteAuth(true))
    }

    /**
     * Starts registration already filled with the account's login and the account itself.
     * handleMasterAccount calls this with showAsTransparent false.
     */
    private fun showRegistrationForMasterAccount(account: MasterAccount, showAsTransparent: Boolean) {
        showRegistrationTrack(
            RegTrack.create(loginProperties, RegTrack.State.REGISTRATION)
                .withLogin(account.login)
                .withMasterAccount(account),
            showAsTransparent
        )
    }

    /**
     * When social registration is enabled, this opens the registration page; otherwise the
     * identifier page. The identifier path may still turn to registration for a PHONISH-only
     * filter.
     */
    private fun showDefaultAuth(showAsTransparent: Boolean) {
        if (SocialAuthUtils.isSocialRegistrationEnabled(loginProperties)) {
            showRegistrationFromAuth(showAsTransparent)
        } else {
            showAuthIdentifier(showAsTransparent)
        }
    }

    /**
     * The lambda captures every argument, so the relogin fragment is later built from the values
     * given here.
     */
    private fun showRelogin(
        login: String,
        account: MasterAccount?,
        forceRelogin: Boolean,
        saveAccount: Boolean,
        isRegistration: Boolean,
        showAsTransparent: Boolean) {
        commonViewModel.pages.postValue(
            FragmentPage(
                {
                    createReloginFragment(this,
                        login,
                        isRegistration,
                        account,
                        forceRelogin,
                        saveAccount)
                },
                ReloginFragment.TAG, showAsTransparent
            )
        )
    }

    /**
     * Marks the track's login for relogin, with the registration flag, attaches the account (which
     * may be null) and passes saveAccount to withRelogin. forceRelogin goes to the fragment as a
     * separate argument.
     */
    private fun createReloginFragment(
        router: DomikRouter,
        login: String,
        isRegistration: Boolean,
        account: MasterAccount?,
        forceRelogin: Boolean,
        saveAccount: Boolean): Fragment {
        return ReloginFragment.newInstance(
            AuthTrack.create(router.loginProperties)
                .withLoginForRelogin(login, isRegistration)
                .withMasterAccount(account)
                .withRelogin(saveAccount),
            forceRelogin
        )
    }

    /**
     * Every registration page is posted under PhoneNumberFragment.TAG, with a PhoneNumberFragment
     * for the given track.
     */
    fun showRegistrationTrack(regTrack: RegTrack, showAsTransparent: Boolean = true) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createRegistrationFragment(regTrack) },
                PhoneNumberFragment.TAG, showAsTransparent
            )
        )
    }

    /**
     * Builds a new AuthTrack from loginProperties and turns it into a RegTrack in the REGISTRATION
     * state.
     */
    private fun showRegistrationFromAuth(showAsTransparent: Boolean) {
        showRegistrationTrack(
            RegTrack.fromAuthTrack(
                AuthTrack.create(loginProperties),
                RegTrack.State.REGISTRATION
            ), showAsTransparent
        )
    }

    private fun createRegistrationFragment(regTrack: RegTrack): Fragment {
        return PhoneNumberFragment.newInstance(regTrack)
    }

    /**
     * Always posted in DIALOG mode with true in the third slot, whatever showAsTransparent the
     * caller had.
     */
    private fun showNativeToBrowser(authTrack: BaseTrack, domikResult: DomikResult, nativeToBrowserAuthRequested: Boolean) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createNativeToBrowserFragment(authTrack, domikResult, nativeToBrowserAuthRequested) },
                NativeToBrowserDialog.TAG, true, FragmentPage.ShowMode.DIALOG
            )
        )
    }

    private fun createNativeToBrowserFragment(
        authTrack: BaseTrack,
        result: DomikResult,
        nativeToBrowserAuthRequested: Boolean): Fragment {
        return NativeToBrowserDialog.newInstance(authTrack, result, nativeToBrowserAuthRequested)
    }

    /**
     * All four must hold: the app language is "ru", the native-to-browser flag is AS_DIALOG, the
     * account info allows native-to-browser, and BrowserHelper reports no supported default
     * browser. The user's own request is not consulted here.
     */
    private fun isNativeToBrowserDialog(domikResult: DomikResult): Boolean {
        return (contextUtils.language == "ru" &&
                flagRepository[FeatureFlags.getNativeToBrowserFlag()] === NativeToBrowserMode.AS_DIALOG &&
                domikResult.masterAccount.info.isNativeToBrowserAllowed &&
                !BrowserHelper.isSupportedBrowserDefault(context.packageManager))
    }

    /**
     * Uses the same language and browser conditions as the dialog form, but needs the user's
     * request and the AS_CHECKBOX mode. The account's own native-to-browser permission is not
     * checked.
     */
    private fun isNativeToBrowserCheckbox(nativeToBrowserAuthRequested: Boolean): Boolean {
        return (nativeToBrowserAuthRequested &&
                contextUtils.language == "ru" &&
                flagRepository[FeatureFlags.getNativeToBrowserFlag()] === NativeToBrowserMode.AS_CHECKBOX &&
                !BrowserHelper.isSupportedBrowserDefault(context.packageManager))
    }

    /**
     * The page tag is a string literal, not a fragment constant, and the page uses ShowMode.NONE.
     */
    private fun showSamlSso(showAsTransparent: Boolean, authUrl: String) {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createSamlSsoFragment(this, authUrl) },
                "SamlSsoAuthFragment", showAsTransparent, FragmentPage.ShowMode.NONE
            )
        )
    }

    /**
     * The SAML page gets a new AuthTrack from the router's loginProperties and the auth URL from
     * the routing result.
     */
    private fun createSamlSsoFragment(router: DomikRouter, authUrl: String): Fragment {
        return SamlSsoFragment.newInstance(
            AuthTrack.create(router.loginProperties),
            authUrl
        )
    }

    /**
     * Despite the name, the result still runs through routeDomikResult with no track, so it can
     * still end on a social, phone-binding or browser-dialog page.
     */
    private fun finishWithResult(domikResult: DomikResult) {
        routeDomikResult(domikResult, null)
    }

    /**
     * Turns an account, or the lack of one, into a relogin, account selection, registration or
     * default sign-in page. fromLogin becomes the fragment's forceRelogin argument, and
     * saveAccount goes to the relogin track. A MasterAccount that is not a PassportAccount is
     * reported as unknown, and default sign-in is shown.
     */
    private fun handleMasterAccount(
        account: MasterAccount?,
        fromLogin: Boolean,
        showAsTransparent: Boolean,
        saveAccount: Boolean = true
    ) {
        if (account == null) {
            val login = loginProperties.preferredLogin
            if (!TextUtils.isEmpty(login)) {
                // The !! holds because TextUtils.isEmpty is true for null, so this branch only
                // runs with a non-empty login.
                showRelogin(login!!, null, fromLogin, saveAccount, false, showAsTransparent)
            } else {
                showDefaultAuth(showAsTransparent)
            }
        } else if (account is PassportAccount) {
            var login: String?
            var isRegistration = false
            // Team accounts, and others without a phone number, relogin by login. Accounts with a
            // phone number relogin by phone. If that phone is null or empty, they fall back to
            // defaultLogin and the relogin is marked as registration.
            if (account.uid.environment.isTeam) {
                login = account.info.login
            } else if (account.hasPhoneNumber) {
                login = account.info.phone
                if (login.isNullOrEmpty()) {
                    login = account.info.defaultLogin
                    isRegistration = true
                }
            } else {
                login = account.info.login
            }

            // The order decides the page. An account configuration wins over relogin even when a
            // login is known. authType 6 goes to default sign-in before the login is checked.
            // Example: authType 10 with a non-null login goes to relogin, not registration,
            // because the login check comes first.
            val selectedItem = AccountConfiguration.fromMasterAccount(account)
            if (selectedItem != null) {
                // Account selection here always allows switching and passes the account along as
                // the track's master account.
                showAccountItem(showAsTransparent, selectedItem, true, account)
            } else if (account.authType == 6) {
                showDefaultAuth(showAsTransparent)
            } else if (login != null) {
                showRelogin(login, account, fromLogin, saveAccount, isRegistration, showAsTransparent)
            } else if (account.authType == 10) {
                showRegistrationForMasterAccount(account, false)
            } else {
                showDefaultAuth(showAsTransparent)
            }
        } else {
            // Reached for MasterAccount types other than PassportAccount.
            eventReporter.reportUnknownAccount()
            showDefaultAuth(showAsTransparent)
        }
    }

    /** Signs in again to the selected [account] (or, when it is not stored, by the login the caller hints). */
    fun showRelogin(account: MasterAccount?) = handleMasterAccount(account, true, false)

    /**
     * The value passed third to newInstance is this method's showAsTransparent parameter ANDed
     * with isEnabled for the selected item. showAccountItem fills that parameter with its
     * allowSwitching argument.
     */
    private fun createAccountSelectionFragment(
        router: DomikRouter,
        selectedItem: AccountConfiguration,
        showAsTransparent: Boolean,
        account: MasterAccount?
    ): Fragment {
        return AccountSelectionFragment.newInstance(
            AuthTrack.create(router.loginProperties),
            selectedItem,
            showAsTransparent && isEnabled(router.flagRepository, selectedItem),
            account
        )
    }

    /**
     * Builds a SocialAuthTrack from the account and auth source. When the earlier track has a
     * login, that login carries over, so the social flow starts with it filled in.
     */
    private fun showSocialAuth(
        account: MasterAccount,
        showAsTransparent: Boolean,
        authSource: AuthSource,
        track: BaseTrack?
    ) {
        var socialAuthTrack = SocialAuthTrack.create(loginProperties, account, authSource)
        if (track != null) {
            val login = track.login
            if (login != null) {
                socialAuthTrack = socialAuthTrack.withLogin(login)
            }
        }
        commonViewModel.pages.postValue(
            FragmentPage(
                { createSocialStartFragment(socialAuthTrack) },
                SocialPhoneFragment.TAG, showAsTransparent
            )
        )
    }

    /**
     * The social flow always starts at SocialStartFragment for the given track.
     */
    private fun createSocialStartFragment(newTrack: SocialAuthTrack): Fragment {
        return SocialStartFragment.newInstance(newTrack)
    }

    /**
     * Posts the turbo page in DIALOG mode with false in the third slot. It is built from a new
     * AuthTrack.
     */
    private fun showTurboAuth() {
        commonViewModel.pages.postValue(
            FragmentPage(
                { createTurboFragment(this) },
                BindPhoneSmsFragment.TAG, false, FragmentPage.ShowMode.DIALOG
            )
        )
    }

    /**
     * The router argument is always this router; only its loginProperties are read.
     */
    private fun createTurboFragment(router: DomikRouter): Fragment {
        return TurboFragment.newInstance(AuthTrack.create(router.loginProperties))
    }

    /**
     * With a forced filter, the result goes to the phone-binding check, unless the result carries
     * DomikFlag.BIND_PHONE. With no filter, or with that flag, it goes to the browser checks.
     * Without a track, nativeToBrowserAuthRequested is false.
     */
    private fun routeAfterAuth(
        domikResult: DomikResult,
        authTrack: AuthTrack?,
        showAsTransparent: Boolean) {
        val filter = loginProperties.forcedFilter

        val nativeToBrowserAuthRequested = authTrack != null && authTrack.nativeToBrowserAuthRequested
        val isBindPhoneInWeb = domikResult.flags.contains(DomikFlag.BIND_PHONE)
        if (filter != null && !isBindPhoneInWeb) {
            // Builds a filter from the forced one with its uid set to the signed-in account, then
            // login properties carrying that filter, so phone binding targets this exact account.
            val newFilter = FilterProperties.Builder(filter)
                .setUid(domikResult.masterAccount.uid)
                .build()

            val properties = LoginProperties.Builder(loginProperties)
                .withForcedFilter(newFilter)
                .build()
            // The fourth argument lands in showBindPhone's isAccountChangingAllowed parameter.
            showBindPhone(properties, showAsTransparent, domikResult, nativeToBrowserAuthRequested)
        } else {
            routeDomikResultWithChecks(authTrack, domikResult, nativeToBrowserAuthRequested)
        }
    }

    /**
     * This is the main routing step. Example: authType 5, a filter without LITE, a phonish account
     * and a track with no login go to handleMasterAccount with fromLogin and saveAccount false.
     * The same account with a track login goes to social auth. Other accounts go to social auth
     * only when SocialAuthUtils allows it; otherwise they go to the OTP decision.
     */
    private fun routeDomikResult(domikResult: DomikResult, track: BaseTrack?, showAsTransparent: Boolean = true) {
        if (domikResult.masterAccount.authType == 5 && !loginProperties.filter.contains(
                AccountType.LITE
            )) {
            if (domikResult.masterAccount.isPhonish && track?.login == null) {
                handleMasterAccount(domikResult.masterAccount, false, showAsTransparent, false)
            } else {
                showSocialAuth(domikResult.masterAccount, showAsTransparent, domikResult.authSource, track)
            }
        } else if (SocialAuthUtils.isSocialAuthAllowed(loginProperties, flagRepository, domikResult.masterAccount)) {
            showSocialAuth(domikResult.masterAccount, showAsTransparent, domikResult.authSource, track)
        } else {
            routeAuthTrack(domikResult, track, showAsTransparent)
        }
    }

    /**
     * A SAML result opens the SSO page at its URL, not transparent. An account result opens
     * account selection for its item, transparent and with switching allowed.
     */
    private fun handleResult(routingResult: RoutingResult) {
        when (routingResult) {
            is RoutingResult.SamlSsoResult -> showSamlSso(false, routingResult.url)
            is RoutingResult.AccountResult -> showAccountItem(true, routingResult.selectedItem, true, null)
        }
    }

    /**
     * Public entry to the account selection page. The fragment reads the router's loginProperties
     * and flags when the lambda runs, with ShowMode.NONE.
     */
    fun showAccountItem(
        showAsTransparent: Boolean,
        selectedItem: AccountConfiguration,
        allowSwitching: Boolean,
        authTrackMasterAccount: MasterAccount?
    ) {
        commonViewModel.pages.postValue(
            FragmentPage(
                {
                    createAccountSelectionFragment(
                        this,
                        selectedItem,
                        allowSwitching,
                        authTrackMasterAccount
                    )
                },
                AccountSelectionFragment.TAG, showAsTransparent, FragmentPage.ShowMode.NONE
            )
        )
    }

    /**
     * Returns the first account whose uid equals the given one, or null when none matches.
     */
    private fun findAccountByUid(masterAccounts: List<MasterAccount>, uid: Uid?): MasterAccount? {
        return masterAccounts.firstOrNull { it.uid == uid }
    }

    /**
     * The first matching branch wins. Example: a selectedUid together with is_relogin true gives
     * account selection, and the relogin extra is ignored. is_relogin defaults to false.
     * is_account_changing_allowed defaults to true and is passed on as forceRelogin.
     */
    fun processStartArguments(
        extras: Bundle,
        masterAccounts: List<MasterAccount>,
        routingResult: RoutingResult?
    ) {
        val shouldLogin = extras.getBoolean("is_relogin", false)
        val trackMasterAccount: MasterAccount? = MasterAccount.Factory.fromBundle(extras)
        val isAccountChangingAllowed = extras.getBoolean("is_account_changing_allowed", true)

        when {
            routingResult != null -> handleResult(routingResult)
            loginProperties.selectedUid != null -> {
                showAccountItem(
                    false,
                    selectedItem = AccountConfiguration.create(loginProperties.selectedUid!!),
                    allowSwitching = true,
                    authTrackMasterAccount = null)
            }
            // Either a social token or a phone in the user info starts the turbo dialog.
            loginProperties.userInfoAccount?.socialToken != null || loginProperties.userInfoAccount?.phone != null -> {
                showTurboAuth()
            }
            // trackMasterAccount may be null here. handleMasterAccount then falls back to the
            // preferred login or to default sign-in.
            shouldLogin -> handleMasterAccount(trackMasterAccount, isAccountChangingAllowed, false)
            // An account passed without the relogin flag finishes at once with source CAROUSEL,
            // but still goes through routeDomikResult.
            trackMasterAccount != null -> {
                finishWithResult(
                    DomikResult.create(trackMasterAccount, null, AuthSource.CAROUSEL)
                )
            }
            // A social-registration uid that matches no known account falls back to default
            // sign-in.
            loginProperties.socialRegistrationProperties.uid != null -> {
                val masterAccount = findAccountByUid(masterAccounts, loginProperties.socialRegistrationProperties.uid)
                if (masterAccount != null) {
                    showSocialAuth(masterAccount, false, AuthSource.EMPTY, null)
                } else {
                    showDefaultAuth(false)
                }
            }
            // The forced filter's uid must match a known account. Otherwise a debug line is
            // logged, when logging is on, and default sign-in is shown. A match goes to the
            // phone-binding check with account changing off.
            loginProperties.forcedFilter != null -> {
                val uid = loginProperties.forcedFilter!!.uid
                val masterAccount = findAccountByUid(masterAccounts, uid)
                if (masterAccount == null) {
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.DEBUG, null, "Account with uid $uid not found")
                    }
                    showDefaultAuth(false)
                } else {
                    showBindPhone(
                        loginProperties,
                        false,
                        DomikResult.create(masterAccount, null, AuthSource.EMPTY),
                        false)
                }
            }
            // Registration-only mode opens the registration page at once, before stored
            // credentials are looked at.
            loginProperties.isRegistrationOnly -> showRegistrationFromAuth(false)
            // Stored credentials fill in the identifier page.
            loginProperties.userCredentials != null -> showIdentifierWithCredentials(false, loginProperties.userCredentials!!)
            // When auth is not prevented, multiple accounts are allowed and some accounts exist,
            // this opens registration. Every other case falls to default sign-in.
            !loginProperties.isAuthPrevented &&
                    loginProperties.commonSettings.isMultipleAccountsAllowed &&
                    !masterAccounts.isEmpty() -> {
                showRegistrationFromAuth(false)
            }
            else -> showDefaultAuth(false)
        }
    }

    /**
     * The two !! throw a NullPointerException if the resolver returns nothing or no selected item.
     */
    fun showAccountFromTrack(showAsTransparent: Boolean, authTrack: AuthTrack) {
        val resolver = AuthMethodResolver(authTrack, flagRepository)
        val item = resolver.resolve()!!.selectedItem!!
        showAccountItem(showAsTransparent, item, true, null)
    }

    // The sign-in steps.
    fun showCaptcha(track: AuthTrack, captchaUrl: String) {
        val page = createCaptchaSlide(track, captchaUrl)
        commonViewModel.pages.postValue(page)
    }

    /**
     * The identifier page is built from the given track and error, with false in the slot the
     * other slides fill with addToBackStack.
     */
    fun showIdentifierError(authTrack: AuthTrack, eventError: UiError) {
        val page = createIdentifierSlide(authTrack, eventError)
        commonViewModel.pages.postValue(page)
    }

    /**
     * Shows the lite message-sent page; the caller may keep it off the back stack.
     */
    fun showLite(track: RegTrack, addToBackStack: Boolean = true) {
        val page = createLiteSlide(track, addToBackStack)
        commonViewModel.pages.postValue(page)
    }

    /**
     * Shows the password page with no error.
     */
    fun showPassword(authTrack: AuthTrack, addToBackStack: Boolean = true) {
        val page = createPasswordSlide(authTrack, null, addToBackStack)
        commonViewModel.pages.postValue(page)
    }

    /**
     * The page is built with false where createPasswordSlide puts addToBackStack, and account
     * changing follows the caller's flag.
     */
    fun showPasswordChangeable(authTrack: AuthTrack, isAccountChangingAllowed: Boolean) {
        val page = createPasswordChangeableSlide(authTrack, isAccountChangingAllowed)
        commonViewModel.pages.postValue(page)
    }

    /**
     * A password slide for the same track is set as this page's previous page before posting, with
     * the defaults: no error and addToBackStack true.
     */
    fun showCaptchaWithPassword(authTrack: AuthTrack, captchaUrl: String) {
        val page = createCaptchaSlide(authTrack, captchaUrl)
        page.setPrevious(createPasswordSlide(authTrack))
        commonViewModel.pages.postValue(page)
    }

    /**
     * Shows the password page with the error, using ShowMode.NONE and true for the back-stack
     * slot.
     */
    fun showPasswordError(authTrack: AuthTrack, errorCode: UiError) {
        val page = createPasswordErrorSlide(authTrack, errorCode)
        commonViewModel.pages.postValue(page)
    }

    /**
     * Same pairing as showCaptchaWithPassword: the TOTP page has a password slide set as its
     * previous page.
     */
    fun showTotpWithPassword(authTrack: AuthTrack) {
        val page = createTotpSlide(authTrack)
        page.setPrevious(createPasswordSlide(authTrack))
        commonViewModel.pages.postValue(page)
    }

    /**
     * Shows the TOTP page alone, with no previous page set.
     */
    fun showTotp(authTrack: AuthTrack) {
        val page = createTotpSlide(authTrack)
        commonViewModel.pages.postValue(page)
    }

    /**
     * Public entry to the SMS sign-in dialog. The caller decides the back-stack flag.
     */
    fun showSmsAuth(
        authTrack: AuthTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ) {
        val page = createSmsAuthSlide(authTrack, result, addToBackStack)
        commonViewModel.pages.postValue(page)
    }


    /**
     * The parameter named regTrack holds an AuthTrack. The page is in DIALOG mode with the
     * caller's addToBackStack.
     */
    private fun createSmsAuthSlide(
        regTrack: AuthTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ): FragmentPage {
        return FragmentPage(
            { createSmsAuthFragment(regTrack, result) },
            AuthBySmsFragment.TAG,
            addToBackStack,
            FragmentPage.ShowMode.DIALOG
        )
    }

    private fun createSmsAuthFragment(
        regTrack: AuthTrack,
        result: PhoneConfirmationResult
    ): Fragment {
        // The SMS fragment gets the track and the phone confirmation result unchanged.
        return AuthBySmsFragment.newInstance(regTrack, result);
    }

    private fun createCaptchaSlide(
        authTrack: AuthTrack,
        captchaUrl: String
    ): FragmentPage {
        return FragmentPage(
            { createCaptchaFragment(authTrack, captchaUrl) },
            CaptchaFragment.TAG,
            true,
            FragmentPage.ShowMode.NONE
        )
    }

    private fun createCaptchaFragment(
        authTrack: AuthTrack,
        captchaUrl: String
    ): Fragment {
        // The captcha fragment gets the track and URL as given.
        return CaptchaFragment.newInstance(authTrack, captchaUrl);
    }

    /**
     * The page passes false in the addToBackStack slot.
     */
    private fun createIdentifierSlide(authTrack: AuthTrack, errorCode: UiError): FragmentPage {
        return FragmentPage(
            { createIdentifierFragment(authTrack, errorCode) },
            IdentifierFragment.TAG,
            false
        )
    }

    /**
     * An overload of createIdentifierFragment told apart by its parameter types. It reuses the
     * given track and error instead of building a new track.
     */
    private fun createIdentifierFragment(
        authTrack: AuthTrack,
        errorCode: UiError
    ): Fragment {
        return IdentifierFragment.newInstance(authTrack, errorCode);
    }

    /**
     * The page goes on the back stack only if addToBackStack is true.
     */
    private fun createLiteSlide(track: RegTrack, addToBackStack: Boolean): FragmentPage {
        return FragmentPage(
            { createLiteMessageSentFragment(track) },
            LiteAccountMessageSentFragment.TAG,
            addToBackStack
        )
    }

    private fun createLiteMessageSentFragment(track: RegTrack): Fragment {
        return LiteAccountMessageSentFragment.newInstance(track)
    }

    /**
     * The defaults give a password page with no error that goes on the back stack; both pairing
     * methods rely on them.
     */
    private fun createPasswordSlide(
        authTrack: AuthTrack,
        errorCode: UiError? = null,
        addToBackStack: Boolean = true
    ): FragmentPage {
        return FragmentPage(
            { createPasswordFragment(authTrack, errorCode) },
            PasswordFragment.TAG,
            addToBackStack,
        )
    }

    private fun createPasswordFragment(
        authTrack: AuthTrack,
        errorCode: UiError?
    ): Fragment {
        // false fills the slot that createPasswordChangeableFragment uses for
        // isAccountChangingAllowed, so the plain password page never allows account changing.
        return PasswordFragment.newInstance(authTrack, null, false, errorCode)
    }

    private fun createPasswordChangeableSlide(
        authTrack: AuthTrack,
        isAccountChangingAllowed: Boolean
    ): FragmentPage {
        // Shares PasswordFragment.TAG with the other password pages.
        return FragmentPage(
            { createPasswordChangeableFragment(authTrack, isAccountChangingAllowed) },
            PasswordFragment.TAG,
            false
        )
    }

    private fun createPasswordChangeableFragment(
        authTrack: AuthTrack,
        isAccountChangingAllowed: Boolean
    ): Fragment {
        // The only password fragment whose third argument comes from the caller.
        return PasswordFragment.newInstance(authTrack, null, isAccountChangingAllowed, null)
    }

    private fun createPasswordErrorSlide(
        authTrack: AuthTrack,
        errorCode: UiError
    ): FragmentPage {
        // Differs from createPasswordSlide only in always going on the back stack, the explicit
        // ShowMode.NONE and the required error.
        return FragmentPage(
            { createPasswordErrorFragment(authTrack, errorCode) },
            PasswordFragment.TAG,
            true,
            FragmentPage.ShowMode.NONE
        )
    }

    private fun createPasswordErrorFragment(
        authTrack: AuthTrack,
        errorCode: UiError
    ): Fragment {
        // Same arguments as createPasswordFragment, with the error always present.
        return PasswordFragment.newInstance(authTrack, null, false, errorCode)
    }

    private fun createTotpSlide(authTrack: AuthTrack): FragmentPage {
        // TOTP pages always pass true for the back-stack slot.
        return FragmentPage({ createTotpFragment(authTrack) }, TotpFragment.TAG, true)
    }

    private fun createTotpFragment(authTrack: AuthTrack): Fragment {
        // The TOTP fragment needs only the track.
        return TotpFragment.newInstance(authTrack)
    }
}
