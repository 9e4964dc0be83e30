/*
 * When invoked from a coroutine, it sends SocialButtonsHolder.twitterConfiguration() to the
 * listener given at construction.
 */
package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.AccountConfiguration

internal class TwitterClickHandler(private val listener: (AccountConfiguration) -> Unit) {
    suspend operator fun invoke() = listener(SocialButtonsHolder.twitterConfiguration())
}
