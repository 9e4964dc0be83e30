/*
 * Shows the permissions an application asks for on behalf of a chosen account, in one of two
 * layouts picked by a boolean argument. Button and menu clicks go to the presenter, which is the
 * base class's viewModel. Its stateData is applied back onto this fragment through the AuthSdkView
 * methods, and its activityLauncherData starts activities whose results return to it. Loading and
 * final results are written into the activity-scoped AuthSdkViewModel instead, so the host
 * activity sees them. viewHolder exists only from onCreateView on.
 */
package com.yandex.passport.internal.ui.authsdk

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.R
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.ui.base.BaseActivity
import com.yandex.passport.internal.ui.base.BaseAuthFragment
import com.yandex.passport.internal.ui.base.ActivityLauncher
import com.yandex.passport.internal.ui.UiError
import com.yandex.passport.legacy.LegacyViewUtils
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import java.io.IOException

/**
Fragment that shows the selected account and the permissions requested by an application.
 */
internal class AuthSdkFragment : BaseAuthFragment<AuthSdkPresenter>(), AuthSdkView {
    /**
     * Assigned in onCreateView and never cleared here.
     */
    private var viewHolder: AuthSdkViewHolder? = null

    /**
     * Non-null accessor; a view callback arriving before onCreateView throws IllegalStateException
     * rather than quietly doing nothing.
     */
    private val viewHolderInternal
        get() = viewHolder ?: throw IllegalStateException(
            "Illegal access to viewHolder"
        )

    /**
     * Kept so createViewModel can pass the saved instance state to the presenter's constructor.
     */
    private var savedState: Bundle? = null
    /**
     * When true, only the menu entry for changing account is hidden; the account-name click below
     * still calls changeAccount.
     */
    private var disallowAccountChange: Boolean = false
    /**
     * Resolved from the process-global component on first use, which is in onCreateView.
     */
    private val imageLoadingClient: ImageLoadingClient by lazy {
        PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().imageLoadingClient
    }
    /**
     * Scoped to the activity, not the fragment, so its loading and result values outlive this
     * fragment and are shared with the activity.
     */
    private val accountViewModel: AuthSdkViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AuthSdkViewModel::class.java)
    }
    /**
     * Written by newInstance; a bundle without the key means the old layout.
     */
    private val newDesignOn: Boolean by lazy { requireArguments().getBoolean(KEY_NEW_DESIGN_ON, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing key reads as false, so account change stays allowed by default.
        disallowAccountChange = requireArguments().getBoolean("com.yandex.auth.DISALLOW_ACCOUNT_CHANGE")
        // Set before super.onCreate so savedState is already in place if the base class calls
        // createViewModel from there.
        savedState = savedInstanceState
        super.onCreate(savedInstanceState)
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true)
    }


    /**
     * Properties are rebuilt from the same arguments bundle that newInstance filled from
     * AuthSdkProperties.toBundle.
     */
    override fun createViewModel(component: PassportProcessGlobalComponent): AuthSdkPresenter {
        val properties = AuthSdkProperties.from(requireArguments())
        return AuthSdkPresenter(
            component.eventReporter,
            component.accountsRetriever,
            component.accountsUpdater,
            component.clientChooser,
            requireActivity().application,
            properties,
            component.personProfileHelper,
            component.suggestedLanguageUseCase,
            savedState
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.passport_auth_sdk, menu)
        if (disallowAccountChange) {
            menu.findItem(R.id.action_change_account).isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the change-account item is handled; every other item, such as home-as-up, falls
        // through to the base implementation.
        return if (item.itemId == R.id.action_change_account) {
            viewModel.changeAccount(true)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The same view holder serves both layouts, so views one layout lacks are nullable in it.
        val view = inflater.inflate(if (newDesignOn) R.layout.passport_fragment_sdk_login_redesign else R.layout.passport_fragment_sdk_login,
            container,
            false)
        viewHolder = AuthSdkViewHolder(view, newDesignOn, imageLoadingClient)
        // Only a layout with a toolbar installs it as the action bar; the cast requires the host
        // to be a BaseActivity, otherwise ClassCastException.
        if (viewHolderInternal.toolbar != null) {
            (requireActivity() as BaseActivity).setSupportActionBar(viewHolderInternal.toolbar)
            (requireActivity() as BaseActivity).displayHomeAsUp()
        }
        viewHolderInternal.nextButton.setOnClickListener { onNextClick(it) }
        viewHolderInternal.acceptButton.setOnClickListener { onAcceptClick(it) }
        viewHolderInternal.closeButton.setOnClickListener { onCloseClick(it) }
        // Safe call: in a layout without the account name text there is no tap target for changing
        // account.
        viewHolderInternal.accountNameText?.setOnClickListener { onAccountChangeClick(it) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner so observers are dropped with the view and re-attached when
        // it is recreated; each state then calls back into this fragment.
        viewModel.stateData.observe(viewLifecycleOwner, this::onPresenterState)
        // Each launch request becomes startActivityForResult, whose result returns through
        // onActivityResult.
        viewModel.activityLauncherData.observe(viewLifecycleOwner, this::startActivityOf)
    }

    /**
     * Results of activities launched in startActivityOf arrive here and go straight to the view
     * model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    private fun onNextClick(view: View) {
        viewModel.onNextClicked()
    }

    private fun onAcceptClick(view: View) {
        viewModel.onAcceptClicked()
    }

    private fun onCloseClick(view: View) {
        viewModel.onCloseClicked()
    }

    private fun onAccountChangeClick(view: View) {
        viewModel.changeAccount(true)
    }


    override fun showProgress() {
        // Global loading goes to the activity-scoped model; onAccountSelected shows the in-layout
        // progress instead.
        accountViewModel.getLoading().value = true
    }

    override fun showError(error: UiError, masterAccount: MasterAccount) {
        val throwable = error.exception
        // The log call is skipped entirely when logging is off.
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.ERROR, null, "Auth sdk error", throwable)
        }

        viewHolderInternal.hideProgress()
        viewHolderInternal.errorLayout.visibility = View.VISIBLE

        // Picks the message by exception type: IOException gives the network text, a
        // NetworkException whose message is exactly "app_id.not_matched" or
        // "fingerprint.not_matched" gives the developer-error text, anything else the retry text.
        when (throwable) {
            is IOException -> {
                viewHolderInternal.errorText.setText(R.string.passport_error_network)
            }
            is NetworkException -> {
                if (throwable.message == "app_id.not_matched"
                    || throwable.message == "fingerprint.not_matched") {
                    viewHolderInternal.errorText.setText(R.string.passport_error_auth_sdk_developer_error)
                } else {
                    viewHolderInternal.errorText.setText(R.string.passport_am_error_try_again)
                }
            }
            else -> viewHolderInternal.errorText.setText(R.string.passport_am_error_try_again)
        }
    }

    override fun onFailure(error: UiError) {}

    override fun onResult(resultContainer: AuthSdkResult) {
        // The fragment only publishes the result; acting on it is left to whoever observes the
        // activity-scoped model.
        accountViewModel.getResult().value = resultContainer
    }

    override fun onLoadingChanged(loading: Boolean) {}

    override fun onAccountSelected(account: MasterAccount) {
        // Covers the gap between choosing an account and showPermissions, which hides this
        // progress again.
        viewHolderInternal.showProgress()
    }

    private fun onPresenterState(state: AuthSdkPresenter.State) {
        state.applyTo(this)
    }

    private fun startActivityOf(activityLauncher: ActivityLauncher) {
        startActivityForResult(
            activityLauncher.createIntent(requireContext()),
            activityLauncher.requestCode
        )
    }

    override fun showPermissions(
        permissionsResult: ExternalApplicationPermissionsResult,
        selectedAccount: MasterAccount,
    ) {
        // Progress off and content on before binding, which matches how showError swaps progress
        // for the error layout.
        viewHolderInternal.hideProgress()
        viewHolderInternal.contentLayout.visibility = View.VISIBLE

        viewHolderInternal.bindAppIcon(permissionsResult.iconUrl, viewModel)
        val login = selectedAccount.login
        viewHolderInternal.bindAccount(login, viewModel)

        val accountName = selectedAccount.displayName
        // The new design's text names only the application; the old one also names the account,
        // which is then made bold.
        val text = if (newDesignOn) {
            getString(R.string.passport_sdk_ask_access_text_redesign, permissionsResult.title)
        } else {
            val str = getString(
                R.string.passport_sdk_ask_access_text,
                permissionsResult.title,
                accountName
            )

            val spannable = SpannableStringBuilder(str).apply {
                // Bold covers the last accountName.length characters, which lines up with the name
                // only when the formatted string ends with it: a 40-character text and a
                // 6-character name bold characters 34 to 40.
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    str.length - accountName.length,
                    str.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            spannable
        }
        viewHolderInternal.titleText.text = text
        viewHolderInternal.bindScopes(permissionsResult.scopes)

        // Only the new layout shows the account name with a drop-down arrow and a personalised
        // accept button.
        if (newDesignOn) {
            viewHolderInternal.accountNameText?.text = selectedAccount.displayName

            // A shortName that is null, empty or whitespace falls back to the generic allow label;
            // otherwise it is put into the button text.
            viewHolderInternal.acceptButton.text = if (!selectedAccount.shortName.isNullOrBlank()) {
                getString(R.string.passport_auth_sdk_accept_button, selectedAccount.shortName)
            } else {
                getString(R.string.passport_sdk_ask_access_allow_button)
            }

            // The arrow comes from the theme attribute passportIcDownArrow, with
            // passport_ic_down_arrow_light passed as the default.
            val downDrawable = LegacyViewUtils.getThemedDrawable(
                requireContext(),
                requireContext().theme,
                R.attr.passportIcDownArrow,
                R.drawable.passport_ic_down_arrow_light
            )
            // The arrow sits after the text, with no drawable on the other three sides.
            viewHolderInternal.accountNameText?.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null)
        }
    }

    companion object {
        private const val KEY_NEW_DESIGN_ON = "new_design_on"

        /**
         * The only place here that fills arguments; onCreate, createViewModel and newDesignOn read
         * them back through requireArguments, which throws if the fragment was created without
         * them.
         */
        fun newInstance(properties: AuthSdkProperties, isNewDesignOn: Boolean): AuthSdkFragment {
            return AuthSdkFragment().apply {
                arguments = properties.toBundle()
                arguments!!.putBoolean(KEY_NEW_DESIGN_ON, isNewDesignOn)
            }
        }
    }
}
