package com.yandex.passport.internal.ui.domik.turbo

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.yandex.passport.R
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikComponent
import com.yandex.passport.internal.ui.domik.RegTrack

/**
 * A turbo sign-in: the caller knows the user's phone number already (the properties' user info). Going
 * on signs in or registers by it (the registration's phone page, filled in); another account goes to
 * the identifier page. Backing out cancels.
 */
internal class TurboFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val track = requireArguments().getParcelable<AuthTrack>(KEY_TRACK)!!
        val router = (requireActivity() as DomikComponent.Owner).domikComponent.domikRouter
        val phone = track.properties.userInfoAccount?.phone
        return AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.passport_turbo_message, phone.orEmpty()))
            .setPositiveButton(R.string.passport_reg_next) { _, _ ->
                router.showRegistrationTrack(RegTrack.fromAuthTrack(track.withPhoneNumber(phone), RegTrack.State.TURBO_AUTH_REG), false)
            }
            .setNegativeButton(R.string.passport_turbo_another_account) { _, _ -> router.showAuthIdentifier(false) }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) = requireActivity().finish()

    companion object {
        private const val KEY_TRACK = "track"

        fun newInstance(track: AuthTrack) = TurboFragment().apply { arguments = Bundle().apply { putParcelable(KEY_TRACK, track) } }
    }
}
