package com.yandex.passport.internal.ui.bouncer.loading

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.yandex.passport.R
import com.yandex.passport.common.ui.view.FancyProgressBar
import kotlinx.coroutines.flow.Flow

/** Tells when loading is taking long enough to offer a retry (true). */
interface ConnectionStatusProvider {
    val connectionStatus: Flow<Boolean>
}

/** The loading page: a progress bar, and a retry button shown when it is offered. */
internal class LoadingUi(activity: Activity) : AbstractLoadingSlab.SlabViews<LinearLayout> {
    override val progressBar = FancyProgressBar(activity)
    override val button = Button(activity).apply {
        id = R.id.bouncer_retry
        setText(R.string.passport_reg_try_again)
        visibility = View.GONE
    }
    override val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar)
        addView(button)
    }
}
