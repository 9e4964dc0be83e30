package com.yandex.passport.internal.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.Environment

/** What the account upgrader is started with: the account to upgrade (its uid's extras). */
internal class AccountUpgraderExtras(val uid: Uid) {
    val environment: Environment get() = uid.environment

    companion object {
        fun fromExtras(extras: android.os.Bundle) = AccountUpgraderExtras(Uid.from(extras))
    }
}

/** A screen while it starts: a progress bar. */
internal class ProgressUi(activity: Activity) {
    val root = FrameLayout(activity).apply { addView(ProgressBar(activity), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)) }
}
