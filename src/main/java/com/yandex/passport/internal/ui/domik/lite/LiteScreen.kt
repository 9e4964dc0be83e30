/*
 * Shows the intro page of a lite e-mail account and sends its magic link. On first creation the
 * e-mail field is filled from the track's login; after recreation the field keeps what was typed.
 * The submit click builds a track copy with the trimmed address, the mailing choice from the
 * checkbox and a cleared trackId. It hands that copy to the view model's mailing interaction,
 * whose success moves to the waiting page.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.util.MailingCheckboxHelper

/**
 * A lite account by e-mail, the registration's other way: the address typed (the track's login at first) gets a
 * magic link, on a track started for it, with the mailing choice; then the page that waits for the link.
 */
internal class LiteScreen : BaseDomikFragment<SendMagicLinkViewModel, AuthTrack>() {
    override val statefulType = DomikStatefulReporter.Screen.LITE_ACCOUNT_INTRO

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newSendMagicLinkViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.introLayout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email = view.findViewById<EditText>(R.id.edit_login)
        email.visibility = View.VISIBLE
        // Filling the field only on a fresh start matters because overwriting it after a state
        // restore would discard what the user had typed.
        if (savedInstanceState == null) email.setText(currentTrack.login)
        val mailing = view.findViewById<CheckBox>(R.id.checkbox_unsubscribe_mailing)
        MailingCheckboxHelper.bind(flagRepository, mailing)
        submitButton.setOnClickListener {
            val properties = currentTrack.properties.withMailingSubscription(MailingSubscription.fromCheckBox(mailing))
            // Setting trackId to null makes the send start on a new track rather than an earlier
            // one. Trimming the login drops stray spaces around the typed address.
            viewModel.mailingInteraction.sendMagicLink(currentTrack.copy(properties = properties, login = email.text.toString().trim(), trackId = null))
        }
    }

    companion object {
        val FRAGMENT_TAG: String = LiteScreen::class.java.canonicalName!!

        fun createFragment(track: AuthTrack) = baseNewInstance(track) { LiteScreen() }
    }
}
