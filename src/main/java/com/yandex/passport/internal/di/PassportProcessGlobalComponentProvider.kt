package com.yandex.passport.internal.di

import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent

/** The one way to the global component that i_2.f made. */
internal object PassportProcessGlobalComponentProvider {
    var instance: PassportProcessGlobalComponent? = null

    @JvmStatic
    fun getPassportProcessGlobalComponent(): PassportProcessGlobalComponent =
        checkNotNull(instance) { "the SDK is not initialized in this process (i_2.f)" }

    @JvmStatic
    fun get(): PassportProcessGlobalComponent = getPassportProcessGlobalComponent()

    @JvmStatic
    fun getComponent(): PassportProcessGlobalComponent = getPassportProcessGlobalComponent()
}

internal fun getPassportProcessGlobalComponent(): PassportProcessGlobalComponent =
    PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
