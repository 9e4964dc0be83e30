package com.yandex.passport.internal.usecase

import android.content.Context
import android.telephony.TelephonyManager
import com.yandex.passport.internal.Environment
import java.util.Locale

/** The country (ISO code) to ask the backend in, for a sign-in on [Params.environment] (of the track [Params.trackId]): the SIM's, else the locale's. */
class CountrySuggestionUseCase(private val context: Context) : UseCase<CountrySuggestionUseCase.Params, String>() {
    class Params(val environment: Environment, val trackId: String?)

    override suspend fun run(params: Params): String =
        context.getSystemService(TelephonyManager::class.java)?.simCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country.lowercase()
}
