/*
 * Shows a landing screen with the host application's icon and readies magic-link checking for the
 * current registration track. The fragment inflates a layout picked by the design provider and
 * gets a LiteDomikViewModel from the domik component. Once the view exists, it calls prepare and
 * then setTrack on the view model's MagicLinkInteraction. Error codes are not claimed here.
 */
package com.yandex.passport.internal.ui.domik.lite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter.Screen
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.interaction.MagicLinkInteraction
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.util.ApplicationIcons
import java.util.concurrent.Callable

internal class LiteAccountAppLinkLandingFragment : BaseDomikFragment<LiteDomikViewModel, RegTrack>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(domikComponent.domikDesignProvider.appLinkLandingLayout,
                container, false)
    }

    override fun createViewModel(
            component: PassportProcessGlobalComponent): LiteDomikViewModel {
        // Same factory as the message-sent screen, so this screen drives the same kind of
        // MagicLinkInteraction.
        return domikComponent.newLiteAccountPullingViewModel()
    }

    override val statefulType: Screen get() {
        return Screen.LITE_ACCOUNT_APPLINK_LANDING
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val applicationIcon = ApplicationIcons.getIcon(requireContext())
        val icon: ImageView = view.findViewById(R.id.passport_application_icon)
        icon.setImageDrawable(applicationIcon)
        val interaction: MagicLinkInteraction = viewModel.magicLinkInteraction
        // Here prepare runs before the track is attached, while the message-sent screen calls
        // reset at that point instead.
        interaction.prepare()
        interaction.setTrack(currentTrack)
    }

    override fun isErrorHandled(errorCode: String): Boolean {
        // False for every code, so this screen claims none of the errors itself.
        return false
    }

    companion object {
        @JvmField
        val TAG: String = LiteAccountAppLinkLandingFragment::class.java.getCanonicalName()!!

        fun newInstance(track: RegTrack): LiteAccountAppLinkLandingFragment {
            // The track and a Callable that builds a bare fragment go to baseNewInstance, which
            // returns the instance handed back to callers.
            return baseNewInstance(track,
                    Callable({ createFragment() }))
        }

        private fun createFragment(): LiteAccountAppLinkLandingFragment {
            return LiteAccountAppLinkLandingFragment()
        }
    }
}
