package com.yandex.passport.sloth.url

import android.net.Uri
import com.yandex.passport.common.url.ProcessedUrl
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.ModeResolver
import com.yandex.passport.sloth.SlothState
import com.yandex.passport.sloth.data.Mode
import com.yandex.passport.sloth.data.ParamsState
import com.yandex.passport.sloth.data.SlothData
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.Variant

/** What becomes of a URL the page goes to: loaded in the page ([Allow]), or kept out of it ([Cancel]). */
sealed class UrlProcessingResult {
    object Allow : UrlProcessingResult()
    object Cancel : UrlProcessingResult()
}

/** The page stays on the host's sign-in site (a page of its own: on its own site): other URLs are kept out of it. */
class UrlProcessor(private val params: SlothParams) {
    private val site = when (val variant = params.paramsState().variant) {
        is Variant.Native -> variant.properties.url
        is Variant.PureUrl -> Uri.parse(variant.url).buildUpon().encodedPath("/").encodedQuery(null).build().toString()
        else -> error("no page for $variant")
    }

    fun process(url: String): UrlProcessingResult = if (url.startsWith(site)) UrlProcessingResult.Allow else UrlProcessingResult.Cancel
}

/**
 * Sends the page's first URL: for the sign-in page, `am` on the host's sign-in site, with the mode,
 * registration type and client of [SlothParams.data], and what the mode needs (login, uid, phone).
 */
class InitialUrlProvider internal constructor(private val params: SlothParams, private val eventSender: EventSender, private val modeResolver: ModeResolver) {
    suspend fun provide(paramsState: ParamsState) {
        val url = when (val variant = paramsState.variant) {
            is Variant.Native -> Uri.parse(variant.properties.url).buildUpon().appendEncodedPath("am").apply {
                val (mode, query) = modeOf(params.data)
                appendQueryParameter("mode", mode.name.lowercase())
                appendQueryParameter("reg_type", modeResolver.resolveVariant(variant).name.lowercase())
                appendQueryParameter("client_id", variant.properties.clientId)
                for ((name, value) in query) if (value != null) appendQueryParameter(name, value)
            }.build().toString()
            is Variant.PureUrl -> variant.url
            else -> error("no page for $variant")
        }
        eventSender.send(SlothState.Loading)
        eventSender.send(ProcessedUrl(url))
    }

    private fun modeOf(data: SlothData): Pair<Mode, Map<String, String?>> = when (data) {
        is SlothData.WithUid -> Mode.Relogin to mapOf("uid" to "${data.uid.value}", "login" to data.login)
        is SlothData.Phone -> Mode.Phone to mapOf("phone" to data.phoneNumber)
        is SlothData.Blank -> Mode.Welcome to emptyMap()
        is SlothData.Account -> Mode.Social to mapOf("login" to data.login, "social_uid" to data.socialUid)
        is SlothData.Registration -> Mode.Registration to emptyMap()
        is SlothData.Login -> Mode.Login to mapOf("login" to data.login)
    }
}
