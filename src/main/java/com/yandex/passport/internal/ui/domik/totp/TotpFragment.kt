/*
 * A one-time code page for an account that has a second factor. The layout comes from the
 * component's design provider, so it must contain edit_totp. A tap clears old errors and sends the
 * trimmed code with the current track to TotpViewModel. This page handles any error itself.
 */
package com.yandex.passport.internal.ui.domik.totp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** The one-time password page of an account with a second factor; a wrong password shows its error here. */
internal class TotpFragment : BaseDomikFragment<TotpViewModel, AuthTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.TOTP

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newTotpViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.totpLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val totp = view.findViewById<EditText>(R.id.edit_totp)
        submitButton.setOnClickListener {
            // Errors are cleared first, so a previous wrong code's message disappears before the
            // new attempt.
            clearErrors()
            // Whitespace is trimmed, so " 123456 " is sent as "123456".
            viewModel.submitTotp(currentTrack, totp.text.toString().trim())
        }
    }

    /**
     * Every error code is kept on this page.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val TAG: String = TotpFragment::class.java.canonicalName!!

        fun newInstance(track: AuthTrack): TotpFragment = baseNewInstance(track) { TotpFragment() }
    }
}
