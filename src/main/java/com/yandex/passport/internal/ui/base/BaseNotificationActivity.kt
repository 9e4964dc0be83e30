package com.yandex.passport.internal.ui.base

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import com.google.android.material.color.MaterialColors

/**
 * A notice about an account over the screen below: a card ([dialogContent]) with the account's
 * picture, a title, a secondary line, a message and an action button (hidden until a screen shows
 * it). Back, or a tap beside the card, is [onCancel].
 */
open class BaseNotificationActivity : BaseActivity() {
    lateinit var dialogContent: LinearLayout
    lateinit var avatarImage: ImageView
    lateinit var titleText: TextView
    lateinit var secondaryText: TextView
    lateinit var messageText: TextView
    lateinit var actionButton: Button

    protected open fun onCancel() = finishWithResult()

    /** Signs in to the account again, starting with [login]: the screens that offer it do. */
    protected open fun startReauthorization(login: String?) = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = dp(16)
        val size = dp(64)
        avatarImage = ImageView(this).apply { layoutParams = LinearLayout.LayoutParams(size, size) }
        titleText = TextView(this).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f) }
        secondaryText = TextView(this)
        messageText = TextView(this)
        actionButton = Button(this).apply { visibility = Button.GONE }
        dialogContent = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface))
            isClickable = true
            listOf(avatarImage, titleText, secondaryText, messageText, actionButton).forEach(::addView)
        }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(0x66000000)
            setOnClickListener { onCancel() }
            addView(dialogContent, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        })
        onBackPressedDispatcher.addCallback(this) { onCancel() }
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
