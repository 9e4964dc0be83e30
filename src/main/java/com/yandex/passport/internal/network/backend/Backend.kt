package com.yandex.passport.internal.network.backend

import com.yandex.passport.common.Clock
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.network.exception.NotFoundException
import com.yandex.passport.internal.network.requester.BackendRequester
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.javacompat.ResponseParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** The backend's requests the use cases make: built by [requester], run by [execute]. */
interface Backend {
    val requester: BackendRequester

    /**
     * The JSON answer to [request]. An error it names is thrown: a refused token or grant as
     * CommonException, any other as BackendErrorException; "not modified" (304) as NotFoundException.
     */
    fun execute(request: Request): JSONObject
}

class BackendImpl(private val okHttpClient: OkHttpClient, override val requester: BackendRequester) : Backend {
    override fun execute(request: Request): JSONObject = okHttpClient.newCall(request).execute().use { response ->
        if (response.code == 304) throw NotFoundException
        val json = JSONObject(response.body!!.string())
        if (json.optString("status") != "error") return json
        val error = json.getJSONArray("errors").getString(0)
        throw if (error in REFUSED) CommonException(error) else BackendErrorException(error)
    }

    private companion object {
        val REFUSED = setOf("oauth_token.invalid", "invalid_grant")
    }
}

/** A sign-in answer: the account's master token (x_token) and its user info (the rest). */
internal fun JSONObject.toBackendResponse(): BackendResponse =
    BackendResponse(MasterToken(remove("x_token") as String), ResponseParser.parseBody(toString(), Clock().now()), null)
