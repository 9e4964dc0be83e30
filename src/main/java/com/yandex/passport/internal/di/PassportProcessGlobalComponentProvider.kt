/*
 * Keeps the process-wide component in a settable field and hands it out. checkNotNull throws
 * IllegalStateException while the field is still null.
 */
package com.yandex.passport.internal.di

import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent

/** The one way to the global component that Passport.initialize made. */
internal object PassportProcessGlobalComponentProvider {
    var instance: PassportProcessGlobalComponent? = null

    @JvmStatic
    fun getPassportProcessGlobalComponent(): PassportProcessGlobalComponent =
        checkNotNull(instance) { "the SDK is not initialized in this process (Passport.initialize)" }
}

internal fun getPassportProcessGlobalComponent(): PassportProcessGlobalComponent =
    PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
