/*
 * A page for a registration track that shows a fixed message in the shared message layout and
 * turns the next button into the start of registration. Its view model is the plain base one, so
 * it loads nothing of its own, and the base fragment reads the track and finds the shared views
 * before this page adds its text and listener.
 */
package com.yandex.passport.internal.ui.domik.accountnotfound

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
import com.yandex.passport.internal.ui.domik.base.DomikBaseViewModel

/** The account signed in with is there no more: next registers one instead. */
internal class AccountNotFoundScreen : BaseDomikFragment<DomikBaseViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.ACCOUNT_NOT_FOUND

    override fun createViewModel(component: PassportProcessGlobalComponent) = DomikBaseViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super must run first, because it finds button_next, and submitButton throws until that
        // has happened.
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_message).setText(R.string.passport_error_fake_account_not_found_login)
        submitButton.setText(R.string.passport_auth_reg_button)
        // The page's own track goes on unchanged, so registration starts with whatever that track
        // already holds.
        submitButton.setOnClickListener { domikComponent.domikRouter.showRegistrationTrack(currentTrack) }
    }

    companion object {
        /**
         * The track goes into the arguments under the base's key, so onCreate can read it back,
         * even after the fragment is recreated.
         */
        fun createFragment(track: RegTrack) = baseNewInstance(track) { AccountNotFoundScreen() }
    }
}
