/*
 * The suggestions come from the arguments set by createFragment, and their logins fill the list. A
 * tap maps the chosen login back to its suggestion and lets DomikRouter decide how to sign in. The
 * button asks RegistrationRouter whether registration can go on despite the suggestions. If it
 * can, the router continues with the password registration; otherwise the not-allowed error is
 * shown. The page reuses UsernameViewModel, so the name page and this page share the same
 * authorize and registration logic, and it keeps every error itself.
 */
package com.yandex.passport.internal.ui.domik.suggestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.common.SuggestionsAdapter
import com.yandex.passport.internal.ui.domik.username.UsernameViewModel

/**
 * The accounts the backend suggests to a registering user (by their phone number or name): a tap on one
 * signs in to it; next registers a new account, where the suggestions allow it.
 */
internal class SuggestionsScreen : BaseDomikFragment<UsernameViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.SUGGESTIONS

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newUsernameViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without createFragment.
        val suggestions = requireArguments().getParcelable<AccountSuggestResult>(KEY_SUGGESTIONS)!!
        view.findViewById<TextView>(R.id.text_message).setText(R.string.passport_reg_suggestions)
        view.findViewById<RecyclerView>(R.id.recycler_suggestions).apply {
            layoutManager = LinearLayoutManager(context)
            // The list holds only logins, so a tap is mapped back with first. If two suggestions
            // share a login, the earlier one is always used. The login always comes from this same
            // list, so first finds a match.
            adapter = SuggestionsAdapter { login -> onSuggestion(suggestions.accounts.first { it.login == login }) }
                .apply { setItems(suggestions.accounts.map { it.login }) }
        }
        submitButton.setText(R.string.passport_auth_reg_button)
        submitButton.setOnClickListener {
            val regRouter = domikComponent.regRouter
            // canRegisterWithSuggestions is checked before anything is sent. If it fails, only the
            // error is shown.
            if (regRouter.canRegisterWithSuggestions(currentTrack, suggestions)) {
                // onRegistrationNotAllowed is also passed on, so the router can report the same
                // error itself.
                regRouter.handleNoSuggestions(currentTrack, suggestions, viewModel.passwordRegistration, viewModel::onRegistrationNotAllowed)
            } else {
                viewModel.onRegistrationNotAllowed()
            }
        }
    }

    /**
     * Three callbacks: authorize on the current track, show AUTH_NOT_ALLOWED, or authorize on a
     * track the router supplies. Each uses the tapped suggestion's login.
     */
    private fun onSuggestion(suggestion: AccountSuggestResult.Suggestion) = domikComponent.domikRouter.onSuggestedAccount(
        currentTrack, suggestion, { viewModel.authorize(currentTrack, suggestion.login) }, { showError(UiError(AUTH_NOT_ALLOWED)) },
        { viewModel.authorize(it, suggestion.login) },
    )

    /**
     * Every error code stays on this page.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        private const val KEY_SUGGESTIONS = "suggestions"
        /**
         * Error code shown when the router refuses a suggested account.
         */
        private const val AUTH_NOT_ALLOWED = "account.auth_not_allowed"

        fun screen(): String = SuggestionsScreen::class.java.canonicalName!!

        /**
         * The suggestions are stored beside the track in the same arguments, so both survive
         * recreation.
         */
        fun createFragment(track: RegTrack, suggestions: AccountSuggestResult) =
            baseNewInstance(track) { SuggestionsScreen() }.apply { requireArguments().putParcelable(KEY_SUGGESTIONS, suggestions) }
    }
}
