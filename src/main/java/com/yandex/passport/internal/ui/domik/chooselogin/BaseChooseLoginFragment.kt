package com.yandex.passport.internal.ui.domik.chooselogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.interaction.LoginValidationInteraction.ValidationState
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel
import com.yandex.passport.internal.ui.util.SimpleTextWatcher

/**
 * The base of a page where a new account's login is chosen: each change is checked with the backend
 * as it is typed (a taken or bad login shows its error), and next hands a login to [onLoginEntered].
 */
internal abstract class BaseChooseLoginFragment<V, T : BaseTrack> : BaseDomikFragment<V, T>() where V : DomikBaseViewModel, V : BaseChooseLoginFragment.Provider {
    /** The view model's live check of the login. */
    interface Provider {
        val loginValidationInteraction: LoginValidationInteraction
    }

    abstract fun onLoginEntered(login: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_choose_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val field = view.findViewById<EditText>(R.id.edit_login)
        val validation = viewModel.loginValidationInteraction
        field.addTextChangedListener(SimpleTextWatcher { validation.submit(currentTrack, it.toString().trim()) })
        validation.validationResult.observe(viewLifecycleOwner) { result ->
            if (result.state == ValidationState.INVALID) showError(UiError(result.errorCode!!)) else clearErrors()
        }
        submitButton.setOnClickListener {
            val login = field.text.toString().trim()
            if (login.isEmpty()) showError(UiError("login.empty")) else onLoginEntered(login)
        }
    }

    override fun isErrorHandled(errorCode: String) = true
}
