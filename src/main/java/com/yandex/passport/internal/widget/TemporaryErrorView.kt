/*
 * Shows an error on a red background and hides it three seconds later; each new error restarts
 * that countdown on the main-thread handler, and an explicit hide cancels any pending one.
 */
package com.yandex.passport.internal.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.yandex.passport.R

/**
 * [ErrorView] which shows error for [HIDE_DELAY] and then hides.
 */
class TemporaryErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ErrorView(context, attrs, defStyleAttr) {

    private val handler: Handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable(::hide)

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.passport_red))
    }

    override fun showError(message: String) {
        with(handler) {
            // Removing the pending hide first keeps only one scheduled, so the latest message
            // always gets the full 3000 ms.
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, HIDE_DELAY)
        }
        super.showError(message)
    }

    override fun hide() {
        handler.removeCallbacks(hideRunnable)
        super.hide()
    }

    companion object {
        private const val HIDE_DELAY: Long = 3000
    }
}
