/*
 * Counts down the wait before the "use SMS" action is allowed. The remaining time is measured from
 * firstCreationTime on the elapsed-realtime clock, and each second the title and a "still
 * counting" flag are pushed to titleConsumer on the main looper. Ticking starts in init, and stop
 * removes the pending tick. onResendClick forwards a click only once the countdown has reached
 * zero.
 */
package com.yandex.passport.internal.ui.domik.call

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.yandex.passport.R
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class SmsResendTimer(
    private val context: Context,
    private val titleConsumer: (String, Boolean) -> Unit,
    private val firstCreationTime: Long,
    private val onButtonClicked: () -> Unit
) {

    private fun formatTitle(seconds: Int): String {
        return if (seconds > 0) {
            context.getString(R.string.passport_reg_use_sms_template, seconds.toString())
        } else {
            context.getString(R.string.passport_reg_use_sms)
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    private val ticker = object : Runnable {
        override fun run() {
            val remainingSeconds = getRemainingSeconds()
            val needRepeat = remainingSeconds > 0
            // The flag is true while counting and false on the last call, when the title has no
            // seconds.
            titleConsumer(formatTitle(remainingSeconds), needRepeat)
            if (needRepeat) handler.postDelayed(this, 1000L)
        }
    }

    init {
        // Runs the first tick at once, so the title is set as soon as the timer is built.
        ticker.run()
    }

    private fun getRemainingSeconds(): Int {
        val currentTime = SystemClock.elapsedRealtime()
        // firstCreationTime must come from SystemClock.elapsedRealtime. Example: created at 10000
        // and now 12500 gives 27500 ms, shown as 27 s; integer division rounds down, so the final
        // fraction of a second already counts as 0.
        val remainingMs = firstCreationTime + RESEND_TIMEOUT_MS - currentTime
        return max(0, (remainingMs / 1000).toInt())
    }

    fun stop() {
        handler.removeCallbacks(ticker)
    }

    fun onResendClick() {
        // Clicks during the countdown are silently dropped.
        if (getRemainingSeconds() <= 0) {
            onButtonClicked()
        }
    }

    private companion object {
        @Deprecated("This is hardcoded and wrong idea")
        val RESEND_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30)
    }
}
