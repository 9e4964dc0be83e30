package com.yandex.passport.internal.ui.domik.native_to_browser

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.DomikResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asked after a sign-in when the default browser does not share its accounts: going on in the browser
 * opens the account's sign-in page there. Either way the sign-in's result goes on to the host. A user
 * who asked it on the sign-in page already is not asked again.
 */
internal class NativeToBrowserDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = !requireArguments().getBoolean(KEY_ASKED)
        if (savedInstanceState == null && !showsDialog) finish(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.passport_native_to_browser_message)
        .setPositiveButton(R.string.passport_native_to_browser) { _, _ -> finish(true) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> finish(false) }
        .create()

    override fun onCancel(dialog: DialogInterface) = finish(false)

    private fun finish(inBrowser: Boolean) {
        val activity = requireActivity()
        val component = (activity as DomikComponent.Owner).domikComponent
        val result = requireArguments().getParcelable<DomikResult>(KEY_RESULT)!!
        activity.lifecycleScope.launch {
            if (inBrowser) runCatching { withContext(Dispatchers.IO) { component.global.personProfileHelper.getAuthUrlForUid(result.masterAccount.uid) } }
                .onSuccess { BrowserHelper.openUrl(activity, it.toString()) }
            component.commonViewModel.domikResults.postValue(result)
        }
    }

    companion object {
        val TAG: String = NativeToBrowserDialog::class.java.canonicalName!!

        private const val KEY_RESULT = "result"
        private const val KEY_ASKED = "asked"

        /** [nativeToBrowserAuthRequested]: the user asked it on the sign-in page already. */
        fun newInstance(track: BaseTrack, result: DomikResult, nativeToBrowserAuthRequested: Boolean) =
            NativeToBrowserDialog().apply { arguments = Bundle().apply { putParcelable(KEY_RESULT, result); putBoolean(KEY_ASKED, nativeToBrowserAuthRequested) } }
    }
}
