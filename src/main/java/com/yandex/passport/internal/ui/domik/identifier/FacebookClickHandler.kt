/*
 * Invoking this handler passes SocialButtonsHolder.facebookConfiguration() to the listener given
 * at construction, and it must be called from a coroutine.
 */
package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.AccountConfiguration

internal class FacebookClickHandler(private val listener: (AccountConfiguration) -> Unit) {
    suspend operator fun invoke() = listener(SocialButtonsHolder.facebookConfiguration())
}
