/*
 * Shows a bottom sheet that asks the user to confirm signing into the account whose display name
 * it was given, and reports the answer through an activity-scoped AcceptDialogViewModel that the
 * host activity observes. Create it with newInstance, because onViewCreated asserts that the
 * "display_name" argument exists. The accept button, the cancel button and cancelling the sheet
 * itself each post one event to the view model; the buttons then close the sheet.
 */
package com.yandex.passport.internal.ui.authbytrack.acceptdialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.yandex.passport.R
import com.yandex.passport.internal.ui.base.BottomSheetFragment

class AcceptDialogFragment : BottomSheetFragment() {
    companion object {
        private val CLASS_NAME: String = AcceptDialogFragment::class.java.canonicalName!!

        fun getClassName() = CLASS_NAME

        fun newInstance(displayName: String): AcceptDialogFragment {
            return AcceptDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("display_name", displayName)
                }
            }
        }

        private fun onAcceptClicked(fragment: AcceptDialogFragment, v: View) {
            // The view model is looked up on the activity, not the fragment, so the event reaches
            // the same instance the activity observes.
            ViewModelProviders.of(fragment.requireActivity()).get(AcceptDialogViewModel::class.java)
                .notifyAccepted()
            fragment.dismiss()
        }

        private fun onCancelClicked(fragment: AcceptDialogFragment, v: View) {
            ViewModelProviders.of(fragment.requireActivity()).get(AcceptDialogViewModel::class.java)
                .notifyCancelled()
            fragment.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.passport_dialog_accept_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was built without newInstance, since arguments would be null.
        val displayName = arguments!!.getString("display_name")

        val buttonAccept = view.findViewById<Button>(R.id.button_accept)
        val buttonCancel = view.findViewById<Button>(R.id.button_cancel)
        val tvPrimary = view.findViewById<TextView>(R.id.qr_primary_text)

        buttonAccept.setOnClickListener { onAcceptClicked(this, it) }
        buttonCancel.setOnClickListener { onCancelClicked(this, it) }
        tvPrimary.text = getString(R.string.passport_enter_into_account, displayName)
    }

    /**
     * This runs when the sheet is cancelled, for example by back press, so that case also counts
     * as a refusal; the buttons close the sheet with dismiss(), which does not cancel it, so the
     * event is posted only once.
     */
    override fun onCancel(dialog: DialogInterface) {
        ViewModelProviders.of(requireActivity()).get(AcceptDialogViewModel::class.java).notifyCancelled()
        super.onCancel(dialog)
    }
}
