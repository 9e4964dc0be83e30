/*
 * Opens the social sign-in for an account item picked in the domik, or sends the item to relogin.
 * onCreate reads the item, the optional account and the track from the arguments that newInstance
 * stores, then either calls the router's relogin or starts SocialActivity. onActivityResult turns
 * that activity's outcome into a domik result or a step back. After recreation onCreate starts
 * nothing again.
 */
package com.yandex.passport.internal.ui.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.passport.api.AuthSource
import com.yandex.passport.api.LoginResult
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.DomikResult

/**
 * The domik's page of an account item: a social network's, or a stored social account's, signs in
 * in [SocialActivity] and goes on with the account (back, when cancelled); another account signs in
 * again, as a relogin does.
 */
internal class AccountSelectionFragment : Fragment() {
    /**
     * Requires the host activity to be a DomikComponent.Owner; the cast throws otherwise.
     */
    private val router get() = (requireActivity() as DomikComponent.Owner).domikComponent.domikRouter

    /**
     * Read anew on each access, so a lookup sees the accounts stored by then, including one the
     * social sign-in has just added.
     */
    private val accounts get() = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent().accountsRetriever.retrieve()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val item = requireArguments().getParcelable<AccountConfiguration>(KEY_ITEM)!!
        val account = requireArguments().getParcelable<MasterAccount>(KEY_ACCOUNT) ?: item.uid?.let(accounts::findByUid)
        // Without a provider, and unless the account's auth type is 6, the item goes to relogin.
        // The account is null there when neither the arguments nor the stored accounts give one.
        if (item.provider == null && account?.authType != 6) return router.showRelogin(account)
        val properties = requireArguments().getParcelable<AuthTrack>(KEY_TRACK)!!.properties
        startActivityForResult(SocialActivity.createIntent(requireContext(), properties, item, null), REQUEST_SOCIAL)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Null when cancelled, when there is no data, or when the returned uid is not among the
        // stored accounts; each such case steps back.
        val account = data?.takeIf { resultCode == Activity.RESULT_OK }?.let { accounts.findByUid(LoginResult.from(it).uid) }
        if (account == null) requireActivity().onBackPressedDispatcher.onBackPressed()
        else router.onDomikResult(DomikResult.create(account, null, AuthSource.EMPTY))
    }

    companion object {
        val TAG: String = AccountSelectionFragment::class.java.canonicalName!!
        private const val KEY_TRACK = "track"
        private const val KEY_ITEM = "item"
        private const val KEY_ACCOUNT = "account"
        private const val REQUEST_SOCIAL = 1

        fun newInstance(track: AuthTrack, item: AccountConfiguration, showAsTransparent: Boolean, account: MasterAccount?) =
            AccountSelectionFragment().apply { arguments = bundleOf(KEY_TRACK to track, KEY_ITEM to item, KEY_ACCOUNT to account) }
    }
}
