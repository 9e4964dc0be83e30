/*
 * Base screen for entering a login and a password, built on the track's login and suggestions and
 * the view model's login interaction. onViewCreated looks up every view, so the lateinit fields
 * and the lazy screenshotDisabler can be used only after it has run. Picking a suggestion fills
 * the login field, and the keyboard done action sends the login to the interaction for validation.
 * Validation results drive the indicator and the login error text. The submit button first moves
 * focus to the password field, and on a later press hands the credentials to the subclass through
 * submitCredentials.
 */
package com.yandex.passport.internal.ui.domik.common

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.interaction.LoginValidationInteraction.ValidationResult
import com.yandex.passport.internal.interaction.LoginValidationInteraction.ValidationState
import com.yandex.passport.internal.ui.AccessibilityHelper
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.EditorActions
import com.yandex.passport.internal.ui.util.ImeActionHandler
import com.yandex.passport.internal.ui.util.ScreenshotDisabler
import com.yandex.passport.internal.ui.util.SimpleTextWatcher
import com.yandex.passport.internal.widget.LoginValidationIndicator
import com.yandex.passport.legacy.LegacyStrings
import com.yandex.passport.legacy.LegacyViewUtils

/**
 * V must expose a loginInteraction and T must expose a login and suggestions. onViewCreated and
 * the submit path read both.
 */
internal abstract class BaseLoginFragment<V, T> : BaseDomikFragment<V, T>()
        where V : DomikBaseViewModel, V : BaseLoginFragment.LoginInteractionProvider, T : BaseTrack, T : BaseLoginFragment.LoginSuggestionsProvider {

    protected lateinit var editLogin: AppCompatEditText

    private lateinit var editPassword: EditText
    private lateinit var textErrorLogin: TextView
    private lateinit var textErrorPassword: TextView
    private lateinit var indicatorLoginValidation: LoginValidationIndicator
    /**
     * This is lazy because editPassword is assigned only in onViewCreated. It is first touched
     * when it is added as an observer of the view lifecycle.
     */
    private val screenshotDisabler by lazy {
        ScreenshotDisabler(editPassword)
    }

    protected lateinit var recyclerSuggestions: RecyclerView
    /**
     * Tapping a suggestion replaces the login text and reports that a suggestion was used.
     */
    private val suggestionsAdapter = SuggestionsAdapter { setLoginText(it) }

    // Submits the login when the keyboard action is triggered on the login field
    private val imeActionHandler = ImeActionHandler(object : EditorActions.Listener {
        override fun onDone(view: TextView, text: String) {
            submitLogin()
        }

        // The next action on the login field is ignored; only done submits.
        override fun onNext(view: TextView, text: String) = Unit
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout resource comes from the design provider, not from this class.
        return inflater.inflate(domikComponent.domikDesignProvider.passwordCreationLayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textErrorLogin = view.findViewById(R.id.text_error_login)
        textErrorPassword = view.findViewById(R.id.text_error_password)
        // The error views are assigned before the super call, so base-class code that runs inside
        // it already sees them set.
        super.onViewCreated(view, savedInstanceState)
        messageView = view.findViewById(R.id.text_message)

        editPassword = view.findViewById(R.id.edit_password)
        // The visibility toggle is enabled only on a fresh creation. It is not enabled again when
        // the state is being restored.
        if (savedInstanceState == null) {
            view.findViewById<TextInputLayout>(R.id.layout_password).setPasswordVisibilityToggleEnabled(true)
        }
        submitButton.setOnClickListener(::onContinueClick)
        editPassword.addTextChangedListener(SimpleTextWatcher(::onPasswordTextChanged))

        editLogin = view.findViewById(R.id.edit_login)
        editLogin.addTextChangedListener(SimpleTextWatcher(::onLoginTextChanged))

        // ColorDrawable with no color set, 48 dp wide and 1 px tall. Used as the end drawable, it
        // keeps the login text clear of the last 48 dp of the field.
        val space = ColorDrawable().apply {
            setBounds(
                0,
                0,
                LegacyViewUtils.dpToPx(requireContext(), 48),
                1
            )
        }
        TextViewCompat.setCompoundDrawablesRelative(editLogin, null, null, space, null)

        imeActionHandler.attach(editLogin)

        indicatorLoginValidation = view.findViewById(R.id.indicator_login_validation)

        recyclerSuggestions = view.findViewById(R.id.recycler_login_suggestions)
        recyclerSuggestions.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerSuggestions.adapter = suggestionsAdapter
        suggestionsAdapter.setItems(currentTrack.suggestions)

        // An empty suggestion list hides the whole row instead of leaving a blank strip.
        if (currentTrack.suggestions.isEmpty()) {
            recyclerSuggestions.visibility = View.GONE
        }

        val login = currentTrack.login
        // A login from the track is copied in only when it is non-empty. An empty or null login
        // leaves the field as it is.
        if (!TextUtils.isEmpty(login)) {
            editLogin.setText(login)
        }

        // focus on proper edit
        if (TextUtils.isEmpty(editLogin.text)) {
            showHint(editLogin, messageView)
        } else {
            showHint(editPassword, messageView)
        }

        // text changed state on load
        onValidationChanged()

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed even
        // if the fragment lives on.
        viewModel.loginInteraction.validationResult.observe(viewLifecycleOwner) { result ->
            onLoginValidationChanged(result)
        }
        editLogin.setOnFocusChangeListener(::onLoginFocusChanged)
        AccessibilityHelper.requestAccessibilityFocus(messageView)

        viewLifecycleOwner.lifecycle.addObserver(screenshotDisabler)
    }

    override fun showError(error: UiError) {
        val errorCode = error.errorCode
        // Only codes containing "login" or "password" are shown inline. Any other code goes to the
        // base class.
        if (!isErrorHandled(errorCode)) return super.showError(error)
        // The check for "login" comes first. For example, "login.not_available" goes under the
        // login field, while "password.weak" falls through to the password field.
        val errorTextView = if (errorCode.contains("login")) {
            textErrorLogin
        } else {
            textErrorPassword
        }

        val message = errorText(errorCode)
        errorTextView.text = message
        errorTextView.visibility = View.VISIBLE
        AccessibilityHelper.requestAccessibilityFocus(errorTextView)
        // The scroll is posted so it runs after the error view becomes visible. It is skipped when
        // there is no scrollView at posting time.
        scrollView?.post { scrollToView(errorTextView) }
    }

    override fun hidePasswordError() {
        textErrorPassword.visibility = View.GONE
    }

    override fun isErrorHandled(errorCode: String): Boolean {
        return errorCode.contains("password") || errorCode.contains("login")
    }

    /**
     * This is a no-op. onViewCreated and both text watchers still call it.
     */
    private fun onValidationChanged() = Unit

    /**
     * login arrives trimmed; password is passed exactly as typed.
     */
    protected abstract fun submitCredentials(login: String, password: String)

    /**
     * This path sends the login through LegacyStrings.strip rather than trim, unlike
     * onContinueClick.
     */
    private fun submitLogin() {
        viewModel.loginInteraction
            .submit(currentTrack, LegacyStrings.strip(editLogin.text.toString()))
    }

    private fun setLoginText(login: String) {
        editLogin.setText(login)
        // The report is made on each call from the suggestions adapter.
        statefulReporter.reportLoginSuggestion()
    }

    private fun scrollToView(view: TextView) {
        scrollView!!.smoothScrollTo(0, view.bottom)
    }

    /**
     * Typing a password clears only the password error.
     */
    private fun onPasswordTextChanged(editable: Editable) {
        hidePasswordError()
        onValidationChanged()
    }

    /**
     * Editing the login also clears the password error but leaves the login error shown.
     */
    private fun onLoginTextChanged(editable: Editable) {
        hidePasswordError()
        onValidationChanged()
    }

    private fun onLoginValidationChanged(result: ValidationResult) {
        // Each result first resets the login error to the design provider's default visibility.
        // Only INVALID then forces it visible, with text built from result.errorCode, which must
        // be non-null in that state.
        textErrorLogin.visibility = domikComponent.domikDesignProvider.errorVisibility()
        when (result.state) {
            ValidationState.PROGRESS -> indicatorLoginValidation.showProgress()
            ValidationState.VALID -> indicatorLoginValidation.showValid()
            ValidationState.INVALID -> {
                indicatorLoginValidation.showInvalid()
                textErrorLogin.visibility = View.VISIBLE
                textErrorLogin.text = errorText(result.errorCode!!)
            }
            ValidationState.INDETERMINATE -> indicatorLoginValidation.showIndeterminate()
            else -> Unit
        }
    }

    private fun onLoginFocusChanged(v: View, hasFocus: Boolean) {
        // The label reads as "next" while the login has focus and as the registration action
        // otherwise.
        submitButton.setText(
            if (hasFocus) R.string.passport_reg_next
            else R.string.passport_auth_reg_button
        )

        // The error tint is applied only when focus leaves the login field while its error is
        // visible. Any other focus change clears the tint.
        if (!hasFocus && textErrorLogin.visibility == View.VISIBLE) {
            editLogin.supportBackgroundTintList = ContextCompat.getColorStateList(
                requireContext(),
                R.color.passport_tint_edittext_error
            )
        } else {
            editLogin.supportBackgroundTintList = null
        }
    }

    private fun onContinueClick(v: View) {
        // A first press with the login focused and the password field on screen only moves focus.
        // The credentials are submitted on a later press.
        if (editLogin.isFocused && editPassword.isShown) {
            editPassword.requestFocus()
            return
        }

        // The login is trimmed before submission; the password is sent as typed.
        val login = editLogin.text.toString().trim()
        val password = editPassword.text.toString()
        statefulReporter.reportSubmit()
        submitCredentials(login, password)
    }

    interface LoginInteractionProvider {
        val loginInteraction: LoginValidationInteraction
    }

    interface LoginSuggestionsProvider {
        val login: String?
        val suggestions: List<String>
    }

    companion object {
        private val TAG = BaseLoginFragment::class.java.canonicalName!!
    }
}
