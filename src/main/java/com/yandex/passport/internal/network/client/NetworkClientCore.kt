package com.yandex.passport.internal.network.client

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.common.CommonConfig
import com.yandex.passport.internal.credentials.CredentialsProvider
import com.yandex.passport.internal.network.HttpClient

/** What every backend client shares. */
class NetworkClientCore(
    val uiLanguage: UiLanguage,
    val analyticsHelper: AnalyticsHelper,
    val commonConfig: CommonConfig,
    val httpClient: HttpClient,
    val applicationDetailsProvider: ApplicationDetailsProvider,
    val credentialsProvider: CredentialsProvider,
)
