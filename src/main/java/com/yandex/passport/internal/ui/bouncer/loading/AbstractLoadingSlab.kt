/*
 * Binds the Loading model onto a layout holding a progress bar and a button. Each bind matches the
 * button's visibility to the model, fading it in when it appears, and routes clicks to a Request
 * wish. The progress bar fades in only on the first bind, tracked by a flag that unbind clears.
 * Subclasses supply the views.
 */
package com.yandex.passport.internal.ui.bouncer.loading

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.yandex.passport.common.ui.view.FancyProgressBar
import com.yandex.passport.internal.ui.bouncer.BouncerWishSource
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import mvi.view.Ui
import mvi.view.onClick
import slab.BindableSlab

internal abstract class AbstractLoadingSlab(
    private val wishSource: BouncerWishSource
) : BindableSlab<LinearLayout, AbstractLoadingSlab.SlabViews<LinearLayout>, BouncerModel.Loading>() {

    interface SlabViews<out V : ViewGroup> : Ui<V> {

        val progressBar: FancyProgressBar

        val button: Button
    }

    protected abstract val views: SlabViews<LinearLayout>

    /**
     * True once the progress bar has faded in; reset by unbind so that the next bind fades it in
     * again.
     */
    private var isBound: Boolean = false

    override suspend fun bindData(data: BouncerModel.Loading) {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "$this.performBind($data)")
        }

        with(views) {
            val currentIsVisible = button.visibility == View.VISIBLE
            // Visibility is touched only when it differs from the model, so an already visible
            // button is not faded in again.
            if (currentIsVisible != data.isVisible) {
                button.visibility = if (data.isVisible) View.VISIBLE else View.GONE
                if (button.visibility == View.VISIBLE) {
                    button.alpha = 0f
                    button.fadeIn()
                }
            }
            button.onClick {
                wishSource.wish(BouncerWish.Request)
            }
        }

        // The progress bar fades in only on the first bind.
        if (isBound) return

        views.progressBar.fadeIn()

        isBound = true
    }

    override fun unbind() {
        super.unbind()

        isBound = false
    }
}
