/*
 * Tells the user that a magic link was sent and waits for it. In onViewCreated the screen shows
 * the masked address, picking registration or login wording, and announces it for accessibility.
 * It then observes the shared magicLinkReceived event, which routes back to the lite track. It
 * also observes the open-with items, which decide whether the submit button is shown, and shows a
 * browser button only when some app can handle the frontend URL. Between onResume and onPause, the
 * view model's MagicLinkInteraction is reset and given the track; onPause resets it again.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter.Screen
import com.yandex.passport.internal.analytics.StatefulEvent
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.network.client.FrontendClient
import com.yandex.passport.internal.ui.AccessibilityHelper
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.browser.BrowserHelper
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem
import com.yandex.passport.internal.ui.util.NotNullObserver
import com.yandex.passport.legacy.LegacyViewUtils
import java.util.concurrent.Callable

internal class LiteAccountMessageSentFragment : BaseDomikFragment<LiteDomikViewModel, RegTrack>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(domikComponent.domikDesignProvider.messageSentLayout,
                container, false)
    }

    override fun createViewModel(
            component: PassportProcessGlobalComponent): LiteDomikViewModel {
        return domikComponent.newLiteAccountPullingViewModel()
    }

    override val statefulType: Screen get() {
        return Screen.LITE_ACCOUNT_MESSAGE_SENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A magic-link email on the track wins; only when it is null is the login shown, e.g. a
        // track with a login but no email shows the masked login.
        val email: String? = if (currentTrack.magicLinkEmail != null) currentTrack.magicLinkEmail else currentTrack.login
        // Registration tracks get the registration wording; every other track gets the login
        // wording.
        val textId: Int = if (currentTrack.isRegistration()) R.string.passport_reg_lite_message_sent_text else R.string.passport_lite_auth_message_sent_text
        val message = Html.fromHtml(getString(textId, LegacyViewUtils.maskLogin(email)))
        val messageTextView: TextView = view.findViewById(R.id.text_message)
        messageTextView.setText(message)
        // The same rendered message is announced, so screen-reader users hear what is on screen.
        AccessibilityHelper.announce(view, message)
        submitButton.setOnClickListener(View.OnClickListener({ view -> onOpenClick(view) }))
        // Both observers use viewLifecycleOwner, so they stop with this view rather than with the
        // fragment.
        commonViewModel.magicLinkReceived.observe(viewLifecycleOwner) { uri -> onMagicLinkReceived(uri) }
        viewModel.getOpenWithItems().observe(viewLifecycleOwner,
                NotNullObserver { items -> onItemsChanged(items) })
        // Loading starts only after the items observer is attached.
        viewModel.loadOpenWithItems()
        val browserButton: Button = view.findViewById(R.id.button_browser)
        val clientChooser = getPassportProcessGlobalComponent().clientChooser
        val frontendClient: FrontendClient = clientChooser.forEnvironment(currentTrack.requireEnvironment())
        // Visibility is decided once, when the view is created: the button is gone unless the
        // package manager finds a handler for this environment's frontend URL.
        browserButton.setVisibility(if (BrowserHelper.canHandleUrl(requireActivity().getPackageManager(), frontendClient.getUrl())) View.VISIBLE else View.GONE)
        // The same frontendClient is captured, so the click opens the URL that was checked for
        // visibility above.
        browserButton.setOnClickListener(View.OnClickListener({ view -> onBrowserClick(frontendClient, view) }))
    }

    private fun onMagicLinkReceived(uri: Uri) {
        statefulReporter.report(StatefulEvent.magicLinkReceived)
        // Receiving the link is reported first and then hands the unchanged current track to the
        // router's lite track.
        domikComponent.domikRouter.showLiteTrack(currentTrack)
    }

    private fun onOpenClick(view: View?) {
        openBrowserActivity()
    }

    private fun onBrowserClick(frontendClient: FrontendClient, view: View?) {
        BrowserHelper.openUrl(requireActivity(), frontendClient.getUrl())
    }

    private fun openBrowserActivity() {
        val context: Context = requireContext()
        // The OPEN_WITH sheet gets the track's theme and an empty argument bundle.
        val intent: Intent = BottomSheetActivity.newIntent(context, BottomSheetActivity.DialogType.OPEN_WITH,
                currentTrack.properties.theme,
                Bundle())
        startActivity(intent)
    }

    private fun onItemsChanged(items: List<OpenWithItem>) {
        // Since the view model's list starts empty, the submit button is hidden until a non-empty
        // list is pulled, and hides again if a later list is empty.
        submitButton.setVisibility(if (items.isEmpty()) View.GONE else View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
        val interaction: MagicLinkInteraction = viewModel.magicLinkInteraction
        // Resetting before setTrack gives each return to the foreground a fresh interaction bound
        // to the current track.
        interaction.reset()
        interaction.setTrack(currentTrack)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume: the interaction is reset whenever the screen leaves the foreground.
        viewModel.magicLinkInteraction.reset()
    }

    override fun isErrorHandled(errorCode: String): Boolean {
        return false
    }

    companion object {
        @JvmField
        val TAG: String = LiteAccountMessageSentFragment::class.java.getCanonicalName()!!

        fun newInstance(track: RegTrack): LiteAccountMessageSentFragment {
            return baseNewInstance(track,
                    Callable({ createFragment() }))
        }

        private fun createFragment(): LiteAccountMessageSentFragment {
            return LiteAccountMessageSentFragment()
        }
    }
}
