/*
 * Identifier screen of the sign-in flow: it takes a login or phone number, may pre-fill it from a
 * smart lock result, and passes an AuthTrack to the view model's identify. onCreate restores the
 * flag that says smart lock was already requested, any error passed in arguments and a stored
 * smart lock result; onViewCreated wires the login field, buttons, social buttons and observers,
 * and asks for smart lock unless the track already holds a usable login. While that request is
 * pending the form hides behind a progress view until a result arrives through commonViewModel or
 * a 3-second fallback on a child coroutine scope shows it. When identification finds no account,
 * the screen shows an error or switches to the registration track.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.api.AccountType
import com.yandex.passport.api.LoginPropertyType
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.DomikScreenEvent
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.RegTrack.State as RegTrackState
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.util.SimpleTextWatcher
import com.yandex.passport.internal.util.DebugUiUtil
import com.yandex.passport.legacy.LegacyViewUtils
import coroutines.createChildScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IdentifierFragment : BaseDomikFragment<BaseAuthViewModel, AuthTrack>() {

    private lateinit var ui: IdentifierView
    private lateinit var socialButtonsHolder: SocialButtonsHolder
    private lateinit var debugUiUtil: DebugUiUtil

    /**
     * Filled in onCreate from arguments and by non-dialog smart lock results; onNextClicked reuses
     * it only when the typed login matches its login.
     */
    private var smartLockResult: SmartLockResult? = null

    /**
     * Keeps smart lock from being requested twice for the same page; written in
     * onSaveInstanceState and read back in onCreate under the same key.
     */
    private var smartlockRequestSent = false

    /**
     * Attached to the login field only while its text contains "+", so plain logins are never
     * reformatted as phone numbers.
     */
    private val phoneFormattingWatcher = PhoneNumberFormattingTextWatcher()
    /**
     * Holds only the 3-second fallback launched in requestSmartlock; applySmartLockResult cancels
     * its context so the fallback cannot run after a result has already arrived.
     */
    private val scope = lifecycleScope.createChildScope()

    override fun createViewModel(component: PassportProcessGlobalComponent): BaseAuthViewModel {
        return domikComponent.newIdentifierViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireActivity()
        val layoutId = domikComponent.domikDesignProvider.identifierLayout
        ui = IdentifierView(context, layoutId)
        return ui.root
    }

    /**
     * True when the account filter admits social or phonish accounts, or when visual properties
     * switch social sign-in on.
     */
    private fun canUseSocial(): Boolean {
        return currentTrack.properties.filter.containsAny(AccountType.SOCIAL, AccountType.PHONISH) || currentTrack.properties.visualProperties.isSocialAuthorizationEnabled
    }

    /**
     * Smart lock hints are shown only when social sign-in is off and the keyboard is not
     * suppressed.
     */
    private fun isSmartLockNeeded(): Boolean {
        return !canUseSocial() && !LegacyViewUtils.shouldSuppressKeyboard(requireContext())
    }

    private fun routeToAccountNotFound(track: AuthTrack) {
        // show error dialog when we have no account
        val masterAccount = track.masterAccount
        // With no master account there is nothing to carry into registration, so a local error
        // code is shown instead.
        if (masterAccount == null) {
            showError(UiError("fake.account.not_found.login"))
        } else {
            // The login is cleared before the registration track is built.
            domikComponent.regRouter.showAccountNotFound(
                RegTrack.fromAuthTrack(
                    track.withLogin(null),
                    RegTrackState.REGISTRATION_ACCOUNT_NOT_FOUND
                )
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("smartlock-request-sent", smartlockRequestSent)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ui.loginField.addTextChangedListener(SimpleTextWatcher {
            clearErrors()
            // The check runs after the current edit has been applied. The formatter is always
            // removed first so it is never attached twice, then re-added only for text with a "+":
            // "+7999" gets phone formatting, "alice" does not.
            view.post {
                ui.loginField.removeTextChangedListener(phoneFormattingWatcher)
                val text = ui.loginField.text.toString()
                if (text.contains("+")) {
                    ui.loginField.addTextChangedListener(phoneFormattingWatcher)
                }
            }
        })

        ui.nextButton.setOnClickListener { onNextClicked() }
        ui.registrationButton.setOnClickListener { openRegistration() }
        setupForgotLoginButton(view)
        requestSmartlock()
        setupSocialButtons()
        setupLoginHint()
        setupMessageText(view)
        setupDebugInfo(ui.yandexLogo)

        // Recomputed on every emission, so social buttons stay hidden whenever social sign-in is
        // unavailable, whatever the flag says.
        commonViewModel.hideSocialButtons.observeNonNull(viewLifecycleOwner) { hidden ->
            val isVisible = canUseSocial() && !hidden
            ui.socialMessage.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
            ui.socialButtonsContainer.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
        }
        commonViewModel.smartLockResultEvent.observeNonNull(viewLifecycleOwner) { result ->
            applySmartLockResult(result)
        }

        viewModel.accountNotFoundEvent.observeNonNull(viewLifecycleOwner) { authTrack: AuthTrack ->
            routeToAccountNotFound(authTrack)
        }

        if (!isSmartLockNeeded()) {
            setupSmartLock(view)
        }
    }

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.IDENTIFIER

    /**
     * Every error code is treated as handled by this screen.
     */
    override fun isErrorHandled(errorCode: String): Boolean = true

    override fun canGoBack(): Boolean = true

    override fun onDestroyView() {
        // Unbinds the debug helper that setupDebugInfo bound to the logo before the view goes
        // away.
        debugUiUtil.unbind()
        super.onDestroyView()
    }

    private fun onNextClicked() {
        statefulReporter.reportSubmit()
        val login: String = ui.loginField.text.toString()

        // A login such as "   " counts as blank and stops here with an error.
        if (login.isBlank()) {
            showError(UiError("login.empty"))
            return
        }
        val result = smartLockResult
        // Example: smart lock returned "alice" with a password; typing "alice" keeps the current
        // track and adds the password, avatar and smartlock source, while typing "bob" builds a
        // new track from the properties alone, so other data held by the current track is dropped.
        if (result != null && TextUtils.equals(login, result.login)) {
            val track = (if (result.password != null) currentTrack
                .withAnalyticsFrom(AnalyticsFromValue.smartlock())
                .withPassword(result.password)
                .withAvatarUrl(result.avatarUrl)
            else currentTrack)
                .withLogin(result.login)
            viewModel.identify(track)
        } else {
            viewModel.identify(AuthTrack.create(currentTrack.properties)
                                .withLogin(login))
        }
    }

    private fun applySmartLockResult(result: SmartLockResult) {
        // A result has arrived, so the pending 3-second fallback is cancelled.
        scope.coroutineContext.cancel()
        statefulReporter.reportScreen(statefulType)
        ui.loginField.isFocusable = true
        ui.loginField.isFocusableInTouchMode = true
        ui.loginField.isEnabled = true
        if (result.login != null) {
            ui.loginField.setText(result.login)
            ui.loginField.setSelection(ui.loginField.length())
            // A result picked in a dialog is sent straight to identify; otherwise it is kept and
            // copied into the arguments, which onCreate reads back after recreation.
            if (result.fromDialog) {
                // ok, передаём в send результат smartlock'а, но только логин и пароль
                var track = currentTrack
                    .withLogin(result.login)
                    .withAnalyticsFrom(AnalyticsFromValue.smartlock())
                if (result.password != null) {
                    track = track.withPassword(result.password)
                }
                viewModel.identify(track)
            } else {
                smartLockResult = result
                requireArguments().putAll(result.toBundle())
            }
        } else {
            // No login came back, so the user is prompted to type one.
            if (isSmartLockNeeded()) {
                showHint(ui.loginField, hintView)
            }
        }
        // The form is revealed in every branch, including after a direct identify call.
        ui.progressView.setVisibility(View.GONE)
        ui.scrollContainer.setVisibility(View.VISIBLE)
        setFormEnabled(true)
    }

    /**
     * Fallback path when no smart lock result arrives in time; it unlocks the field that
     * requestSmartlock made unfocusable.
     */
    private fun showLoginForm() {
        ui.progressView.setVisibility(View.GONE)
        ui.scrollContainer.setVisibility(View.VISIBLE)
        ui.loginField.isFocusable = true
        ui.loginField.isFocusableInTouchMode = true
        ui.loginField.isEnabled = true
        if (isSmartLockNeeded()) {
            showHint(ui.loginField, ui.messageText)
        }
    }

    private fun requestSmartlock() {
        if (smartlockRequestSent) return
        // A login that is present and not blocked is just pre-filled, with no smart lock request
        // and no progress view.
        if (currentTrack.login != null && !currentTrack.isLoginBlocked()) {
            // ok, берём логин из аккаунта
            ui.loginField.setText(currentTrack.login)
            ui.loginField.setSelection(ui.loginField.length())
        } else {
            // The field stays unfocusable until applySmartLockResult or showLoginForm turns focus
            // back on.
            ui.loginField.setFocusable(false)
            commonViewModel.requestSmartLockEvent.postValue(true)
            ui.progressView.setVisibility(View.VISIBLE)
            ui.scrollContainer.setVisibility(View.INVISIBLE)
            // Set only on this path, so the pre-filled path above can run again after recreation.
            smartlockRequestSent = true
            // show the form anyway if no smartlock result arrives in time
            scope.launch {
                // If no result comes within 3000 ms, the form is shown anyway.
                delay(3000)
                showLoginForm()
            }
        }
    }

    private fun setupMessageText(view: View) {
        val text = view.findViewById<TextView>(R.id.text_message)
        // The view is hidden when the visual properties carry no auth message.
        LegacyViewUtils.setTextOrGone(text, currentTrack.properties.visualProperties.authMessage)
    }

    private fun setupDebugInfo(view: ImageView) {
        val debugInfoUtil = getPassportProcessGlobalComponent().debugInfoUtil
        debugUiUtil = DebugUiUtil(debugInfoUtil)
        debugUiUtil.bind(view)
    }

    private fun setupForgotLoginButton(view: View) {
        view.findViewById<Button>(R.id.button_forgot_login)
            .run {
                setOnClickListener {
                    statefulReporter.reportForgotLogin()
                    statefulReporter.reportClickEvent(DomikScreenEvent.restoreLogin)
                    domikComponent.domikRouter
                        .showRegistrationTrack(
                            RegTrack.fromAuthTrack(
                                currentTrack, RegTrackState.LOGIN_RESTORE
                            )
                        )
                }
                // The button stays wired but is hidden when the primary environment disables login
                // restore.
                if (currentTrack.properties.filter.primaryEnvironment.isLoginRestoreDisabled) {
                    setVisibility(View.GONE)
                }
            }
    }

    private fun setupLoginHint() {
        val properties = currentTrack.properties.visualProperties
        // Any variant other than LOGIN or PHONE falls back to the combined login-or-phone
        // placeholder.
        val hintId = when (properties.identifierHintVariant) {
            LoginPropertyType.LOGIN -> R.string.passport_credentials_login_placeholder
            LoginPropertyType.PHONE -> R.string.passport_reg_account_enter_phone_number
            else -> R.string.passport_credentials_login_or_phone_placeholder
        }
        ui.loginLayout.setHint(getString(hintId))
    }

    private fun setupSocialButtons() {
        socialButtonsHolder = SocialButtonsHolder(ui, currentTrack.properties, flagRepository)
        socialButtonsHolder.setSocialClickListener { configuration ->
            statefulReporter.reportSocialConfiguration(configuration)
            statefulReporter.reportClickEvent(DomikScreenEvent.social)
            // Picking a social provider goes straight to the account item for that configuration.
            domikComponent.domikRouter.showAccountItem(true, configuration, true, null)
        }
        socialButtonsHolder.setPhoneClickListener { openPhoneRegistration() }
        // Initial visibility; the hideSocialButtons observer may change it later, but never shows
        // the buttons while social is unavailable.
        if (!canUseSocial()) {
            ui.socialMessage.setVisibility(View.GONE)
            ui.socialButtonsContainer.setVisibility(View.GONE)
        }
    }

    private fun openPhoneRegistration() {
        statefulReporter.reportClickEvent(DomikScreenEvent.phone)
        domikComponent.domikRouter.showRegistrationTrack(
            RegTrack.fromAuthTrack(
                currentTrack, RegTrackState.REGISTRATION
            )
        )
    }

    private fun openRegistration() {
        statefulReporter.reportRegistration()
        statefulReporter.reportClickEvent(DomikScreenEvent.registration)
        domikComponent.domikRouter.showRegistrationTrack(
            RegTrack.fromAuthTrack(
                currentTrack, RegTrackState.REGISTRATION
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the saved flag before onViewCreated calls requestSmartlock, so a recreated page
        // skips the request.
        eventReporter = getPassportProcessGlobalComponent().eventReporter
        // Restored before onViewCreated asks for smart lock, so a recreated page does not ask again.
        if (savedInstanceState != null) {
            smartlockRequestSent = savedInstanceState.getBoolean("smartlock-request-sent", false)
        }
        // An error handed to newInstance is pushed into the view model once the fragment is
        // created.
        val errorCode = requireArguments().getParcelable<UiError>("error-code")
        if (errorCode != null) {
            viewModel.errors.value = errorCode
        }
        // Picks up a result saved by applySmartLockResult or left by an earlier instance.
        smartLockResult = SmartLockResult.fromBundle(requireArguments())
    }

    companion object {
        val TAG: String = IdentifierFragment::class.java.canonicalName!!

        /**
         * Always stores the error-code argument, even when it is null; onCreate ignores a null
         * value.
         */
        fun newInstance(authTrack: AuthTrack, errorCode: UiError?): IdentifierFragment {
            return baseNewInstance(authTrack) {
                IdentifierFragment()
            }.apply {
                requireArguments().putParcelable("error-code", errorCode)
            }
        }
    }
}
