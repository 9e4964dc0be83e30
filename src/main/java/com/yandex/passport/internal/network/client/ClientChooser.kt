package com.yandex.passport.internal.network.client

import com.yandex.passport.internal.Environment

/** The clients of an environment: every environment is served from the one configured base URL. */
class ClientChooser internal constructor(private val backendClient: BackendClient, private val frontendClient: FrontendClient) {
    @JvmName("getBackendClient")
    internal fun getBackendClient(environment: Environment): BackendClient = backendClient

    fun getFrontendClient(environment: Environment): FrontendClient = frontendClient

    fun forEnvironment(environment: Environment): FrontendClient = getFrontendClient(environment)
}
