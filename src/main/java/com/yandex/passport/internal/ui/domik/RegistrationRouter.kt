/*
 * Chooses the next registration screen for a RegTrack and shows it by setting
 * commonViewModel.pages to a FragmentPage. The public show methods each post one fixed screen.
 * processAccountSuggestions and handleNoSuggestions pick the outcome from the track state, the
 * suggestion types and the flags read through flagRepository. The outcome can be an auth callback,
 * the suggestions list, a direct neophonish registration, the legal screen, login or password
 * creation, or the not-allowed callback. Each private create*Screen method pairs a create*Fragment
 * call with a screen type and a back-stack flag. Every post overwrites the single pages value.
 */
package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import com.yandex.passport.api.AccountType
import com.yandex.passport.internal.flags.FeatureFlags
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.interaction.PasswordRegistrationInteraction
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.base.FragmentPage
import com.yandex.passport.internal.ui.domik.accountnotfound.AccountNotFoundScreen
import com.yandex.passport.internal.ui.domik.call.CallScreen
import com.yandex.passport.internal.ui.domik.chooselogin.ChooseLoginScreen
import com.yandex.passport.internal.ui.domik.choosepassword.ChoosePasswordScreen
import com.yandex.passport.internal.ui.domik.lite.LiteScreen
import com.yandex.passport.internal.ui.domik.neophonishlegal.LegalScreen
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationFragment
import com.yandex.passport.internal.ui.domik.sms.SmsScreen
import com.yandex.passport.internal.ui.domik.sms.neophonishauth.NeoPhonishAuthFragment
import com.yandex.passport.internal.ui.domik.suggestions.SuggestionsScreen
import com.yandex.passport.internal.ui.domik.username.UsernameScreen

/**
 * Each step is shown by posting a FragmentPage to commonViewModel.pages. The page carries a
 * factory lambda, not a built fragment, so the fragment is created from the track captured here.
 */
internal class RegistrationRouter(
    private val commonViewModel: CommonViewModel,
    private val flagRepository: FlagResolver
) {

    /**
     * Posts the username step; it is added to the back stack unless the caller passes false.
     */
    fun showUsername(regTrack: RegTrack, addToBackStack: Boolean = true) {
        val page = createUsernameScreen(regTrack, addToBackStack)
        commonViewModel.pages.value = page
    }

    private fun createUsernameScreen(regTrack: RegTrack, addToBackStack: Boolean): FragmentPage {
        // The third argument is passed by position, so it is the back-stack flag taken from the
        // caller.
        return FragmentPage(factory = { createUsernameFragment(regTrack) }, screentype = UsernameScreen.FRAGMENT_TAG, addToBackStack)
    }

    private fun createUsernameFragment(regTrack: RegTrack): Fragment {
        return UsernameScreen.createFragment(regTrack)
    }

    private fun createSuggestionsFragment(regTrack: RegTrack, suggestedAccounts: AccountSuggestResult): Fragment {
        return SuggestionsScreen.createFragment(regTrack, suggestedAccounts)
    }

    /**
     * Returns true when portal registration is offered, or when neophonish registration is
     * offered, its flag is on and the track filter allows LITE. For example, types {NEO_PHONISH}
     * with the flag on but no LITE in the filter gives false. Types {PORTAL} gives true unless the
     * track is in a restore flow.
     */
    fun canRegisterWithSuggestions(currentTrack: RegTrack, accountSuggestions: AccountSuggestResult): Boolean {
        val isPortalRegAvailable = accountSuggestions.types.contains(AccountSuggestResult.SuggestionType.PORTAL)
        val isNeoPhonishRegAvailable = accountSuggestions.types.contains(AccountSuggestResult.SuggestionType.NEO_PHONISH)
        val flagPhonishRegEnabled = flagRepository[FeatureFlags.neoPhonishRegistration]
        // LITE must be among the account types the auth track's filter accepts, otherwise
        // neophonish registration is ruled out.
        val isLiteAccount = currentTrack.authTrack.filter.contains(AccountType.LITE)

        // restore flows never register through suggestions
        if (currentTrack.state.isRestoreFlow) {
            // The flag and the suggestion types are read before this check, but a restore flow
            // gives false whatever they hold.
            return false
        }

        val canRegisterNeoPhonish =
            isNeoPhonishRegAvailable && flagPhonishRegEnabled && isLiteAccount

        val canRegisterPortal = isPortalRegAvailable

        return canRegisterNeoPhonish || canRegisterPortal
    }

    /**
     * Either hands off to onAuthRequired with a login, shows a suggestions page, or falls through
     * to handleNoSuggestions. Which path runs depends on regTrack.state and on the list size.
     * addToBackStack only affects the suggestions page in the registration and turbo states.
     */
    fun processAccountSuggestions(
        regTrack: RegTrack,
        accountSuggestions: AccountSuggestResult,
        registerNeoPhonishInteraction: PasswordRegistrationInteraction,
        onAuthRequired: (RegTrack, String) -> Unit,
        regNotAllowedCallback: () -> Unit,
        addToBackStack: Boolean = true
    ) {
        when (regTrack.state) {
            RegTrack.State.REGISTRATION, RegTrack.State.REGISTRATION_ACCOUNT_NOT_FOUND,
            RegTrack.State.TURBO_AUTH_REG, RegTrack.State.TURBO_AUTH_AUTH -> {
                // do not show suggestion screen in case there is only one suggestion
                if (accountSuggestions.suggestions.size == 1 && accountSuggestions.suggestions[0].isAutoAuth) {
                    // Exactly one suggestion marked isAutoAuth skips the list and passes that
                    // login to the callback. A single suggestion without isAutoAuth still gets the
                    // suggestions screen.
                    onAuthRequired.invoke(regTrack, accountSuggestions.suggestions[0].login)
                } else if (accountSuggestions.suggestions.isNotEmpty()) {
                    commonViewModel.pages.value = createSuggestionsScreen(regTrack, accountSuggestions, addToBackStack)
                } else {
                    // An empty suggestion list in these states goes on to the registration
                    // decision instead of an empty list screen.
                    handleNoSuggestions(
                        regTrack,
                        accountSuggestions,
                        registerNeoPhonishInteraction,
                        regNotAllowedCallback
                    )
                }
            }

            RegTrack.State.LOGIN_RESTORE -> {
                // LOGIN_RESTORE always shows the suggestions screen, even for an empty list, and
                // uses the default back-stack value of true.
                commonViewModel.pages.setValue(createSuggestionsScreen(regTrack, accountSuggestions))
            }

            RegTrack.State.NEOPHONISH_RESTORE, RegTrack.State.NEOPHONISH_RESTORE_PASSWORD -> {
                // Neophonish restore states share the single auto-auth shortcut but never call
                // handleNoSuggestions. An empty list still shows the suggestions screen.
                if (accountSuggestions.suggestions.size == 1 && accountSuggestions.suggestions[0].isAutoAuth) {
                    onAuthRequired.invoke(regTrack, accountSuggestions.suggestions[0].login)
                } else {
                    commonViewModel.pages.setValue(createSuggestionsScreen(regTrack, accountSuggestions))
                }
            }
        }
    }

    /**
     * Decides how to register when there are no suggestions to show. The result can be neophonish
     * registration, the legal screen, a portal registration screen, or regNotAllowedCallback.
     */
    fun handleNoSuggestions(
        currentTrack: RegTrack,
        accountSuggestions: AccountSuggestResult,
        registerNeoPhonishInteraction: PasswordRegistrationInteraction,
        regNotAllowedCallback: () -> Unit
    ) {
        val isPortalRegAvailable = accountSuggestions.types.contains(AccountSuggestResult.SuggestionType.PORTAL)
        val isNeoPhonishRegAvailable = accountSuggestions.types.contains(AccountSuggestResult.SuggestionType.NEO_PHONISH)

        val isRestore = currentTrack.state.isRestoreFlow
        // In a restore flow the neophonish flag counts as on, so only the NEO_PHONISH type and the
        // LITE filter decide.
        val flagPhonishRegEnabled = flagRepository[FeatureFlags.neoPhonishRegistration] || isRestore
        val isLiteAccount = currentTrack.authTrack.filter.contains(AccountType.LITE)

        val canRegisterNeoPhonish =
            isNeoPhonishRegAvailable && flagPhonishRegEnabled && isLiteAccount

        val canRegisterPortal = isPortalRegAvailable

        // Neophonish wins over portal. For example, types {PORTAL, NEO_PHONISH} with the flag on
        // and LITE allowed registers a neophonish account and never shows a portal screen.
        when {
            canRegisterNeoPhonish -> {
                if (currentTrack.canCreatePassword()) {
                    // No page is posted here; registerNeoPhonishInteraction does the registration
                    // itself.
                    registerNeoPhonishInteraction.register(currentTrack)
                } else {
                    // When the track cannot create a password, the legal screen is shown instead
                    // of registering straight away.
                    commonViewModel.pages.value = createLegalScreen(currentTrack)
                }
            }

            canRegisterPortal -> {
                commonViewModel.pages.value = selectRegistrationScreen(currentTrack)
            }

            else -> {
                // Reached when neither kind of registration is allowed, including when the types
                // hold neither PORTAL nor a usable NEO_PHONISH.
                regNotAllowedCallback.invoke()
            }
        }
    }

    /**
     * Password creation is shown only when the passwordCreationDisabled flag is off and the track
     * can create a password. In every other case the choose-login screen is shown.
     */
    private fun selectRegistrationScreen(regTrack: RegTrack): FragmentPage {
        return if (flagRepository[FeatureFlags.passwordCreationDisabled]) {
            createChooseLoginScreen(regTrack)
        } else if (!regTrack.canCreatePassword()) {
            createChooseLoginScreen(regTrack)
        } else {
            createPasswordCreationScreen(regTrack)
        }
    }

    /**
     * addToBackStack defaults to true, so only the registration and turbo branch of
     * processAccountSuggestions can post this page without a back-stack entry.
     */
    private fun createSuggestionsScreen(
        regTrack: RegTrack,
        suggestedAccounts: AccountSuggestResult,
        addToBackStack: Boolean = true
    ): FragmentPage {
        return FragmentPage(
            { createSuggestionsFragment(regTrack, suggestedAccounts) },
            SuggestionsScreen.screen(),
            addToBackStack
        )
    }

    private fun createPasswordCreationScreen(regTrack: RegTrack): FragmentPage {
        return FragmentPage(
            { createPasswordCreationFragment(regTrack) },
            PasswordCreationFragment.FRAGMENT_TAG,
            true
        )
    }

    private fun createCallScreen(regTrack: RegTrack, result: PhoneConfirmationResult): FragmentPage {
        // The call page is always built with back-stack true; showCall can only change its
        // animation.
        return FragmentPage({ createCallFragment(regTrack, result) }, CallScreen.screen(), true)
    }

    private fun createCallFragment(regTrack: RegTrack, result: PhoneConfirmationResult): Fragment {
        return CallScreen.createFragment(regTrack, result)
    }

    private fun createChooseLoginScreen(regTrack: RegTrack): FragmentPage {
        return FragmentPage({ createChooseLoginFragment(regTrack) }, ChooseLoginScreen.FRAGMENT_TAG, true)
    }

    private fun createChooseLoginFragment(regTrack: RegTrack): Fragment {
        return ChooseLoginScreen.createFragment(regTrack)
    }

    private fun createLegalScreen(regTrack: RegTrack): FragmentPage {
        // The legal page is never added to the back stack.
        return FragmentPage({ createLegalFragment(regTrack) }, LegalScreen.FRAGMENT_TAG, false)
    }

    private fun createLegalFragment(regTrack: RegTrack): Fragment {
        return LegalScreen.createFragment(regTrack)
    }

    private fun createLiteScreen(regTrack: RegTrack): FragmentPage {
        // A new AuthTrack is derived from the registration's auth track, set to the LITE track
        // type and given the track's phone number. It is built when the page is created, and the
        // factory captures that instance.
        val authTrack = AuthTrack.create(regTrack.authTrack)
            .withTrackType(AuthTrackType.LITE)
            .withPhoneNumber(regTrack.phoneNumber)
        return FragmentPage(
            factory = { createLiteFragment(authTrack) },
            screentype = LiteScreen.FRAGMENT_TAG,
            addToBackStack = true
        )
    }

    private fun createLiteFragment(authTrack: AuthTrack): Fragment {
        return LiteScreen.createFragment(authTrack)
    }

    private fun createPasswordCreationFragment(regTrack: RegTrack): Fragment {
        return PasswordCreationFragment.newInstance(regTrack)
    }

    private fun createAccountNotFoundFragment(regTrack: RegTrack): Fragment {
        return AccountNotFoundScreen.createFragment(regTrack)
    }

    private fun createNeoPhonishAuthFragment(
        track: RegTrack,
        result: PhoneConfirmationResult
    ): Fragment {
        return NeoPhonishAuthFragment.newInstance(track, result)
    }

    private fun createSmsFragment(regTrack: RegTrack, result: PhoneConfirmationResult): Fragment {
        return SmsScreen.createFragment(regTrack, result)
    }

    private fun createSmsDialogScreen(
        regTrack: RegTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ): FragmentPage {
        // The SMS step is shown in DIALOG mode, and its back-stack flag comes from the caller.
        return FragmentPage(
            { createSmsFragment(regTrack, result) },
            SmsScreen.screen(),
            addToBackStack,
            FragmentPage.ShowMode.DIALOG
        )
    }

    private fun createChoosePasswordFragment(regTrack: RegTrack): Fragment {
        return ChoosePasswordScreen.createFragment(regTrack)
    }

    fun showChoosePassword(regTrack: RegTrack) {
        // The choose-password page is always added to the back stack.
        commonViewModel.pages.value = FragmentPage(
            { createChoosePasswordFragment(regTrack) },
            ChoosePasswordScreen.FRAGMENT_TAG,
            true
        )
    }

    fun showAccountNotFound(regTrack: RegTrack, addToBackStack: Boolean = true) {
        // The screen type is the screen class's canonical name, not a FRAGMENT_TAG constant as on
        // the other pages.
        commonViewModel.pages.setValue(
            FragmentPage(
                { createAccountNotFoundFragment(regTrack) },
                screentype = AccountNotFoundScreen::class.java.canonicalName!!,
                addToBackStack = addToBackStack
            )
        )
    }

    /**
     * addToBackStack here does not reach the page's back-stack flag, which createCallScreen always
     * sets to true. When true, it only switches the page animation to SLIDE.
     */
    fun showCall(regTrack: RegTrack, result: PhoneConfirmationResult, addToBackStack: Boolean = false) {
        val page = createCallScreen(regTrack, result)
        if (addToBackStack) {
            page.animation = FragmentPage.Animation.SLIDE
        }
        commonViewModel.pages.value = page
    }

    fun showLite(regTrack: RegTrack) {
        // The LITE auth track is derived inside createLiteScreen, so callers pass only the
        // RegTrack.
        commonViewModel.pages.value = createLiteScreen(regTrack)
    }

    fun showNeoPhonishAuthResult(track: RegTrack, result: PhoneConfirmationResult) {
        // The neophonish auth result page is always added to the back stack, and its screen type
        // is NeoPhonishAuthFragment.TAG.
        commonViewModel.pages.value = FragmentPage(
            { createNeoPhonishAuthFragment(track, result) },
            screentype = NeoPhonishAuthFragment.TAG,
            addToBackStack = true,
        )
    }

    fun showSmsDialog(
        regTrack: RegTrack,
        result: PhoneConfirmationResult,
        addToBackStack: Boolean
    ) {
        // The caller's addToBackStack goes straight into the dialog page.
        val page = createSmsDialogScreen(regTrack, result, addToBackStack)
        commonViewModel.pages.value = page
    }

}
