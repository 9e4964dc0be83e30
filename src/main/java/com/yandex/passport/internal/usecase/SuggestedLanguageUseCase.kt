package com.yandex.passport.internal.usecase

import com.yandex.passport.common.ui.lang.UiLanguage
import com.yandex.passport.internal.Environment

/** The language to ask the backend in, for a sign-in on [Params.environment] (of the track [Params.trackId]): the screens' language. */
class SuggestedLanguageUseCase(private val uiLanguage: UiLanguage) : UseCase<SuggestedLanguageUseCase.Params, String>() {
    class Params(val environment: Environment, val trackId: String?)

    override suspend fun run(params: Params): String = uiLanguage.language
}
