/*
 * Supplies the injected LoadingUi to the base slab as both its bound views and its view holder.
 */
package com.yandex.passport.internal.ui.bouncer.loading

import com.yandex.passport.internal.ui.bouncer.BouncerWishSource
import mvi.view.Ui

internal class LoadingSlab(
    private val ui: LoadingUi,
    wishSource: BouncerWishSource
) : AbstractLoadingSlab(wishSource) {

    override val views: LoadingUi
        get() = ui

    override val viewHolder: Ui<*>
        get() = views
}
