package com.yandex.passport.internal.network.backend.requests

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.usecase.UseCase

/** Whether the magic link sent on a track was opened, and what the lite account it signed in is asked to give (null: nothing). */
class MagicLinkStatusRequest(private val backend: Backend) : UseCase<MagicLinkStatusRequest.Params, MagicLinkStatusRequest.Response>() {
    class Params(val environment: Environment, val trackId: String)

    class Response(val isConfirmed: Boolean, val liteDataNecessity: LiteDataNecessity?)

    override suspend fun run(params: Params) = backend.execute(backend.requester.getMagicLinkStatus(params.trackId)).let {
        Response(it.getBoolean("magic_link_confirmed"), it.optJSONObject("lite_data_necessity")?.let(LiteDataNecessity::from))
    }
}
