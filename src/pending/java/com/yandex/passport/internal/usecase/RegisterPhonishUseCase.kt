// Pending: called by DomikLoginHelper.registerPhonish; the phone registration part brings in the real one and deletes this file.
package com.yandex.passport.internal.usecase

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.response.BackendResponse

internal class RegisterPhonishUseCase : UseCase<RegisterPhonishUseCase.Params, BackendResponse>() {
    class Params(val environment: Environment, val trackId: String, val clientId: String)

    override suspend fun run(params: Params): BackendResponse = TODO("phone registration part")
}
