/*
 * Maps each sloth ProcessEventAction passed to onWish to the matching BouncerWish and forwards it
 * to the bouncer wish source.
 */
package com.yandex.passport.internal.ui.bouncer.sloth

import android.app.Activity
import com.yandex.passport.internal.ui.bouncer.BouncerWishSource
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.sloth.ui.ProcessEventAction
import com.yandex.passport.sloth.ui.dependencies.WishConsumer

internal class BouncerWishHandler(
    private val activity: Activity,
    private val wishSource: BouncerWishSource
) : WishConsumer {

    override fun onWish(wish: ProcessEventAction) {
        // The when has no else branch, so it must cover every action, and any new action constant
        // needs a mapping here.
        val bouncerWish = when (wish) {
            ProcessEventAction.BACK -> BouncerWish.Back
            ProcessEventAction.CANCEL -> BouncerWish.Cancel
        }
        wishSource.wish(bouncerWish)
    }

}
