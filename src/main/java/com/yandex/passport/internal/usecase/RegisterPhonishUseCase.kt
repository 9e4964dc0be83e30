/*
 * Sends the track and client id to the backend client chosen for the given environment and returns
 * its response unchanged, so success and failure are read from that response.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.BackendResponse

/** Registers a phonish account with the phone number confirmed on a track. */
internal class RegisterPhonishUseCase(private val clientChooser: ClientChooser) : UseCase<RegisterPhonishUseCase.Params, BackendResponse>() {
    class Params(val environment: Environment, val trackId: String, val clientId: String)

    override suspend fun run(params: Params): BackendResponse = clientChooser.getBackendClient(params.environment).registerPhonish(params.trackId, params.clientId)
}
