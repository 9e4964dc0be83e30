/*
 * Looks up the identifier screen's views by id once, during construction, and keeps them in fields
 * for callers to read. The outer holder and its nested SocialButtons both resolve ids through the
 * finder() inherited from LayoutHolder, so every lookup runs against the layout given by resId.
 * Lookups happen in declaration order: the socialButtons initializer runs first, then the init
 * block.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import layout.LayoutHolder

internal class IdentifierView(ctx: Context, resId: Int) : LayoutHolder<FrameLayout>(ctx, resId) {
    val nextButton: Button
    val registrationButton: Button
    private val error: TextView
    val messageText: TextView
    private val progress: View
    private val scrollView: ScrollView
    val loginField: EditText
    val scrollContainer: View
    val loginLayout: TextInputLayout
    val progressView: View
    val yandexLogo: ImageView
    val socialButtonsContainer: ViewGroup
    /**
     * Kotlin runs property initializers and init blocks in source order, so this constructs
     * SocialButtons, and performs its lookups, before the init block below, and finder() must
     * already work at this point.
     */
    val socialButtons = SocialButtons()
    val socialMessage: TextView

    init {
        loginField = finder().find<EditText>(R.id.edit_login)
        socialButtonsContainer = finder().find<ViewGroup>(R.id.scroll_social_buttons)
        socialMessage = finder().find<TextView>(R.id.text_social_message)

        // Uses the same id as scrollView further down, so both fields hold what finder returns for
        // one id, typed as View here and as ScrollView there.
        scrollContainer = finder().find(R.id.scroll_view)
        progressView = finder().find(R.id.progress_common)
        registrationButton = finder().find<Button>(R.id.action_registration)
        yandexLogo = finder().find<ImageView>(R.id.passport_auth_yandex_logo)
        nextButton = finder().find<Button>(R.id.button_next)
        error = finder().find<TextView>(R.id.text_error)
        messageText = finder().find<TextView>(R.id.text_message)
        progress = finder().find(R.id.progress)
        scrollView = finder().find<ScrollView>(R.id.scroll_view)
        loginLayout = finder().find<TextInputLayout>(R.id.layout_login)
    }

    /**
     * Declared inner so its init can call the enclosing holder's finder(). Each instance is tied
     * to the IdentifierView that created it.
     */
    internal inner class SocialButtons {
        val buttonsContainer: ViewGroup
        val vkButton: View
        val facebookButton: View
        val googleButton: View
        val okButton: View
        val mailRuButton: View
        val twitterButton: View
        val moreButton: View
        val phoneButton: View
        val socialScroll: View

        init {
            buttonsContainer = finder().find(R.id.layout_social_buttons)
            vkButton = finder().find(R.id.button_social_auth_vk)
            facebookButton = finder().find(R.id.button_social_auth_fb)
            googleButton = finder().find(R.id.button_social_auth_gg)
            okButton = finder().find(R.id.button_social_auth_ok)
            mailRuButton = finder().find(R.id.button_social_auth_mr)
            twitterButton = finder().find(R.id.button_social_auth_tw)
            moreButton = finder().find(R.id.button_social_auth_more)
            phoneButton = finder().find(R.id.button_social_auth_phone)
            // This is the same id as the outer socialButtonsContainer, so socialScroll and that
            // field come from the same lookup target.
            socialScroll = finder().find(R.id.scroll_social_buttons)
        }
    }
}
