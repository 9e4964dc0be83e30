/*
 * Shows the lite-account intro screen: a message built from the masked login and a checkbox for
 * unsubscribing from mailings. On submit, the checkbox state becomes a MailingSubscription. That
 * value is set on the track's properties, and the resulting track goes to the
 * SendMagicLinkViewModel's mailing interaction. The listener is attached in onViewCreated, after
 * the view and currentTrack are available.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter.Screen
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.util.MailingCheckboxHelper
import com.yandex.passport.legacy.LegacyViewUtils
import java.util.concurrent.Callable

internal class LiteAccountIntroFragment : BaseDomikFragment<SendMagicLinkViewModel, RegTrack>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(domikComponent.domikDesignProvider.introLayout,
                container, false)
    }

    override fun createViewModel(
            component: PassportProcessGlobalComponent): SendMagicLinkViewModel {
        return domikComponent.newSendMagicLinkViewModel()
    }

    override val statefulType: Screen get() {
        return Screen.LITE_ACCOUNT_INTRO
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The login is masked before it is placed into the string resource, and Html.fromHtml then
        // renders any markup in that resource, so the message is styled text rather than a plain
        // string.
        val text: CharSequence? = Html.fromHtml(getString(R.string.passport_lite_intro_text, LegacyViewUtils.maskLogin(currentTrack.login)))
        val message: TextView = view.findViewById(R.id.text_message)
        message.setText(text)
        val unsubscribeMailing: CheckBox = view.findViewById(R.id.checkbox_unsubscribe_mailing)
        // The checkbox is bound to the flag repository before the click listener is set, so the
        // helper's setup is in place before any submit can read the box.
        MailingCheckboxHelper.bind(flagRepository, unsubscribeMailing)
        // The checkbox is captured by the listener and read only at click time, so the request
        // carries whatever state the user left it in, not the state at view creation.
        submitButton.setOnClickListener(
                View.OnClickListener({ view -> onUnsubscribeClick(unsubscribeMailing) }))
    }

    private fun onUnsubscribeClick(unsubscribeMailing: CheckBox) {
        // MailingSubscription.fromCheckBox turns the current checked state into the subscription
        // value sent below.
        sendUnsubscribeRequest(MailingSubscription.fromCheckBox(unsubscribeMailing))
    }

    private fun sendUnsubscribeRequest(subscription: MailingSubscription) {
        val interaction: MagicLinkInteraction = viewModel.mailingInteraction
        // The sent track comes from currentTrack through withProperties, with the subscription set
        // on its properties; currentTrack itself is not reassigned here.
        interaction.sendRequest(currentTrack.withProperties(
                currentTrack.properties.withMailingSubscription(subscription)))
    }

    override fun isErrorHandled(errorCode: String): Boolean {
        return false
    }

    companion object {
        @JvmField
        val TAG: String = LiteAccountIntroFragment::class.java.getCanonicalName()!!

        fun newInstance(track: RegTrack): LiteAccountIntroFragment {
            return baseNewInstance(track,
                    Callable({ createFragment() }))
        }

        private fun createFragment(): LiteAccountIntroFragment {
            return LiteAccountIntroFragment()
        }
    }
}
