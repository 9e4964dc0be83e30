/*
 * Builds the network layer's objects for the DI graph. provideBackend exposes the BackendImpl
 * under its Backend interface. createOkHttpClientHolder builds one OkHttpClient from the builder
 * in LoginProperties, and createBackendClient then unwraps that holder's client. It also wraps
 * HttpClient in a new BackendRequester and takes the master credentials from CredentialsProvider.
 * Each method constructs its result on every call, with nothing cached here.
 */
package com.yandex.passport.internal.di.module

import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.BackendReporter
import com.yandex.passport.internal.common.CommonConfig
import com.yandex.passport.internal.credentials.CredentialsProvider
import com.yandex.passport.internal.network.AuthApiParser
import com.yandex.passport.internal.network.HttpClient
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.backend.BackendImpl
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.network.client.NetworkClientCore
import com.yandex.passport.internal.network.requester.BackendRequester
import com.yandex.passport.internal.properties.LoginProperties
import util.OkHttpClientHolder

internal class NetworkModule {
    /**
     * The argument is returned as is, typed as its interface; nothing is wrapped or copied.
     */
    fun provideBackend(backend: BackendImpl): Backend = backend

    /** The HTTP client, from the client builder the settings hold. */
    fun createOkHttpClientHolder(properties: LoginProperties) = OkHttpClientHolder(properties.okHttpClientBuilder.build())

    fun createNetworkClientCore(
        uiLanguage: UiLanguage,
        analyticsHelper: AnalyticsHelper,
        commonConfig: CommonConfig,
        httpClient: HttpClient,
        applicationDetailsProvider: ApplicationDetailsProvider,
        credentialsProvider: CredentialsProvider,
    ) = NetworkClientCore(uiLanguage, analyticsHelper, commonConfig, httpClient, applicationDetailsProvider, credentialsProvider)

    /**
     * masterCredentials is read once, when the client is built, so the BackendClient holds the
     * object returned at that moment rather than reading the provider again later.
     */
    fun createBackendClient(
        okHttpClient: OkHttpClientHolder,
        httpClient: HttpClient,
        parser: AuthApiParser,
        backendReporter: BackendReporter,
        analyticsHelper: AnalyticsHelper,
        contextUtils: ContextUtils,
        applicationDetailsProvider: ApplicationDetailsProvider,
        credentialsProvider: CredentialsProvider,
    ) = BackendClient(
        okHttpClient.okHttpClient, BackendRequester(httpClient), credentialsProvider.masterCredentials, parser, backendReporter,
        analyticsHelper, contextUtils, applicationDetailsProvider,
    )
}
