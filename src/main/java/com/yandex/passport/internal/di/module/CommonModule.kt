/*
 * Exposes values that other objects already hold. The application details are the config source's
 * commonConfig, and the UI language is whatever the provider reports at the moment of the call.
 */
package com.yandex.passport.internal.di.module

import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.common.CommonConfigSource
import com.yandex.passport.internal.ui.lang.UiLanguageProvider

class CommonModule {
    fun createApplicationDetailsProvider(source: CommonConfigSource): ApplicationDetailsProvider = source.commonConfig

    fun createUiLanguage(provider: UiLanguageProvider): UiLanguage = provider.uiLanguage
}
