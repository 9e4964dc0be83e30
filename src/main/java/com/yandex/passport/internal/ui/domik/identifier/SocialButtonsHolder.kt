/*
 * Wires the identifier page's social buttons. A map from each network button to a companion
 * factory of its AccountConfiguration drives both which buttons start visible and what each click
 * sends. Callers install listeners after construction. A social tap builds a fresh configuration
 * through the mapped function reference and hands it to the listener.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.view.View
import com.yandex.passport.api.SocialProvider
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.flags.FlagResolver
import com.yandex.passport.internal.properties.LoginProperties

/** The identifier page's social buttons: each opens its network's account item; the phone button opens registration by phone. */
internal class SocialButtonsHolder(private val ui: IdentifierView, properties: LoginProperties, flags: FlagResolver) {
    /**
     * mapOf keeps insertion order, and the drop(3) in init relies on it: reordering these pairs
     * changes which buttons start hidden and which appear only after "more".
     */
    private val buttons = with(ui.socialButtons) {
        mapOf(
            vkButton to ::vkConfiguration, facebookButton to ::facebookConfiguration, googleButton to ::googleConfiguration,
            okButton to ::okConfiguration, mailRuButton to ::mailRuConfiguration, twitterButton to ::twitterConfiguration,
        )
    }

    init {
        // "More" shows the networks past the first three.
        ui.socialButtons.moreButton.setOnClickListener { more ->
            buttons.keys.forEach { it.visibility = View.VISIBLE }
            more.visibility = View.GONE
        }
        buttons.keys.drop(3).forEach { it.visibility = View.GONE }
    }

    /**
     * Calling this again replaces every social button's listener, and each tap creates a new
     * configuration instead of reusing one.
     */
    fun setSocialClickListener(listener: (AccountConfiguration) -> Unit) =
        buttons.forEach { (button, configuration) -> button.setOnClickListener { listener(configuration()) } }

    fun setPhoneClickListener(listener: () -> Unit) = ui.socialButtons.phoneButton.setOnClickListener { listener() }

    companion object {
        fun vkConfiguration() = AccountConfiguration.create(SocialProvider.VK)

        fun facebookConfiguration() = AccountConfiguration.create(SocialProvider.FACEBOOK)

        fun googleConfiguration() = AccountConfiguration.create(SocialProvider.GOOGLE)

        fun okConfiguration() = AccountConfiguration.create(SocialProvider.OK)

        fun mailRuConfiguration() = AccountConfiguration.create(SocialProvider.MAILRU)

        fun twitterConfiguration() = AccountConfiguration.create(SocialProvider.TWITTER)
    }
}
