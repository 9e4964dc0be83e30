package com.yandex.passport.internal.interaction

import android.content.Context
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem

/** The mail apps to open a sent magic link with ("open with"), handed to [onItems] on [start]. */
internal class AccountPullingInteraction(private val context: Context, private val onItems: (List<OpenWithItem>) -> Unit) : Interaction() {
    fun start() = onItems(OpenWithItem.list(context.packageManager))
}
