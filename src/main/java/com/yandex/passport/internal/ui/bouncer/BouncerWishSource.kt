/*
 * Turns UI events into a stream of bouncer wishes that is read through wishes(). Wishes arrive
 * directly through wish or, for a web challenge, once its result resolves. Both paths emit into
 * one shared flow, using coroutines in a scope taken from the activity's lifecycle whenever
 * emission has to wait.
 */
package com.yandex.passport.internal.ui.bouncer

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.api.Uid
import com.yandex.passport.common.coroutine.wrap
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.internal.ui.common.web.WebResult
import com.yandex.passport.logging.LogLevel
import com.yandex.passport.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import mvi.store.WishSource

internal class BouncerWishSource(activity: ComponentActivity) : WishSource<BouncerWish> {
    /**
     * With no replay and no buffer, a value emitted while nobody collects is dropped, and tryEmit
     * returns false whenever a collector exists.
     */
    private val wishChannel: MutableSharedFlow<BouncerWish> = MutableSharedFlow()

    private val scope: CoroutineScope = activity.lifecycleScope.wrap()

    override fun wishes(): SharedFlow<BouncerWish> = wishChannel.asSharedFlow()

    fun wireChallengeResult(uid: Uid, data: WebResult<Boolean>) = data.also {
        scope.launch {
            wishChannel.emit(BouncerWish.ChallengeResult(uid, data.result.await()))
        }
    }

    fun wish(wish: BouncerWish) {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.DEBUG, null, "new wish $wish")
        }
        if (!wishChannel.tryEmit(wish)) {
            scope.launch {
                wishChannel.emit(wish)
            }
        }
    }
}
