/*
 * Password page of sign-in. It fills the login labels from the track, reads the optional message,
 * the account-changing flag and an initial error from its arguments, and hides the controls this
 * page does not use. Submitting, from the next button or the keyboard's done action, rejects an
 * empty password locally. Otherwise it clears errors, reports the submit and asks the view model
 * to authorize with a track copy carrying the password and the native-to-browser checkbox state.
 * The views holder is only assigned in onViewCreated, so anything reached earlier must check it
 * first.
 */
package com.yandex.passport.internal.ui.domik.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.flags.FeatureFlags
import com.yandex.passport.internal.flags.NativeToBrowserMode
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.legacy.LegacyViewUtils

/**
 * The password page: the account's login, the password field and its error. Next signs in with the
 * password typed; a wrong one shows its error here. With account changing allowed, the login goes
 * back to the identifier page.
 */
internal class PasswordFragment : BaseDomikFragment<PasswordAuthViewModel, AuthTrack>() {
    private lateinit var views: PasswordScreenViews

    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.PASSWORD

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPasswordViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.passwordLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        views = PasswordScreenViews(view)
        val arguments = requireArguments()
        views.primaryDisplayName.text = currentTrack.login
        // The masked login is shown only when it differs from the login. If both are the same
        // string, the second label is hidden rather than repeating it, and a null masked login
        // hides it as well.
        LegacyViewUtils.setTextOrGone(views.secondaryDisplayName, currentTrack.maskedLogin?.takeIf { it != currentTrack.login })
        LegacyViewUtils.setTextOrGone(views.messageText, arguments.getString(KEY_MESSAGE))
        if (arguments.getBoolean(KEY_ACCOUNT_CHANGING_ALLOWED)) {
            views.primaryDisplayName.setOnClickListener { domikComponent.domikRouter.showAuthIdentifier(true) }
        }
        listOf(views.secondNextButton, views.forgotPasswordButton, views.neophonishRestoreButton, views.socialButton, views.avatarLayout)
            .forEach { it.visibility = View.GONE }
        // The checkbox appears only in the AS_CHECKBOX mode; in any other mode it stays hidden,
        // though submit still reads its isChecked.
        views.nativeToBrowserCheckbox.visibility =
            if (flagRepository[FeatureFlags.getNativeToBrowserFlag()] == NativeToBrowserMode.AS_CHECKBOX) View.VISIBLE else View.GONE
        views.nextButton.setOnClickListener { submit() }
        // Returns true only for IME_ACTION_DONE, consuming that action and submitting; any other
        // action returns false and is left to the keyboard.
        views.passwordInput.setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) submit() } }
        viewLifecycleOwner.lifecycle.addObserver(views.screenshotDisabler)
        // An error passed in the arguments is shown last, after every view is set up, so showError
        // finds the fields ready.
        arguments.getParcelable<UiError>(KEY_ERROR)?.let(::showError)
    }

    private fun submit() {
        val password = views.passwordInput.text.toString()
        if (password.isEmpty()) {
            // The empty check comes before clearErrors and reporting, so an empty password neither
            // reports a submit nor reaches the view model.
            showError(UiError("password.empty"))
            return
        }
        clearErrors()
        statefulReporter.reportSubmit()
        viewModel.authorizeByPassword(currentTrack.withPassword(password).withNativeToBrowserAuth(views.nativeToBrowserCheckbox.isChecked))
    }

    /** Every error of the password is shown here. */
    override fun isErrorHandled(errorCode: String) = true

    override fun setFormEnabled(enabled: Boolean) {
        super.setFormEnabled(enabled)
        // This is guarded because touching views before onViewCreated assigns it would throw
        // UninitializedPropertyAccessException.
        if (::views.isInitialized) views.setLoading(!enabled)
    }

    companion object {
        val TAG: String = PasswordFragment::class.java.canonicalName!!

        private const val KEY_MESSAGE = "message"
        private const val KEY_ACCOUNT_CHANGING_ALLOWED = "account-changing-allowed"
        private const val KEY_ERROR = "error-code"

        fun newInstance(authTrack: AuthTrack, message: String?, isAccountChangingAllowed: Boolean, error: UiError?): PasswordFragment =
            baseNewInstance(authTrack) { PasswordFragment() }.apply {
                requireArguments().putString(KEY_MESSAGE, message)
                requireArguments().putBoolean(KEY_ACCOUNT_CHANGING_ALLOWED, isAccountChangingAllowed)
                requireArguments().putParcelable(KEY_ERROR, error)
            }
    }
}
