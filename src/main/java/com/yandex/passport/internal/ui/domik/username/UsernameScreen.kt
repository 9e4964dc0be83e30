/*
 * The page reads the first and last names, trims them and stores them on a copy of the track. That
 * copy goes to UsernameViewModel, which asks for account suggestions. The suggestions then decide
 * the next step, so this page never registers anything itself. All error codes are kept here.
 */
package com.yandex.passport.internal.ui.domik.username

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/** The registration's name page: next asks the accounts the backend suggests for the name, and goes on by them. */
internal class UsernameScreen : BaseDomikFragment<UsernameViewModel, RegTrack>() {
    override val statefulType: DomikStatefulReporter.Screen
        get() = DomikStatefulReporter.Screen.USERNAME

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newUsernameViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_username, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val firstName = view.findViewById<EditText>(R.id.edit_first_name)
        val lastName = view.findViewById<EditText>(R.id.edit_last_name)
        submitButton.setOnClickListener {
            clearErrors()
            // Both names are trimmed, so blank input becomes an empty string. The track is copied,
            // not changed in place.
            viewModel.submit(currentTrack.withName(firstName.text.toString().trim(), lastName.text.toString().trim()))
        }
    }

    override fun isErrorHandled(errorCode: String) = true

    companion object {
        val FRAGMENT_TAG: String = UsernameScreen::class.java.canonicalName!!

        /**
         * The track is stored in the fragment's arguments.
         */
        fun createFragment(track: RegTrack) = baseNewInstance(track) { UsernameScreen() }
    }
}
