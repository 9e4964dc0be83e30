/*
 * Calling this suspend handler hands SocialButtonsHolder.googleConfiguration() to the listener
 * supplied in the constructor.
 */
package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.AccountConfiguration

internal class GoogleClickHandler(private val listener: (AccountConfiguration) -> Unit) {
    suspend operator fun invoke() = listener(SocialButtonsHolder.googleConfiguration())
}
