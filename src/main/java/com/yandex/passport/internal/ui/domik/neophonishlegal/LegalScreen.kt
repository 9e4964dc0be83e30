/*
 * Terms page of a neo-phonish registration, reusing the generic message layout and the
 * password-creation view model. The message text and the button label are replaced with the legal
 * text and an accept label. Accepting calls register on that model's passwordSubmitter with the
 * current track, so no password is typed on this page.
 */
package com.yandex.passport.internal.ui.domik.neophonishlegal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationViewModel

/** The terms of an account without a login (a neo-phonish one): accepting them registers it. */
internal class LegalScreen : BaseDomikFragment<PasswordCreationViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.NEOPHONISH_LEGAL

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newPasswordCreationViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_message).setText(R.string.passport_reg_legal)
        submitButton.setText(R.string.passport_reg_accept)
        submitButton.setOnClickListener { viewModel.passwordSubmitter.register(currentTrack) }
    }

    /**
     * Returns true for every error code, whatever the registration fails with.
     */
    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val FRAGMENT_TAG: String = LegalScreen::class.java.canonicalName!!

        fun createFragment(track: RegTrack) = baseNewInstance(track) { LegalScreen() }
    }
}
