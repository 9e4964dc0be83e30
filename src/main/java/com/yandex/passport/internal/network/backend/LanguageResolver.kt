package com.yandex.passport.internal.network.backend

import com.yandex.passport.common.util.runBlockingTask
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase

/** The language of a backend request, for code off the main thread. */
object LanguageResolver {
    fun resolve(useCase: SuggestedLanguageUseCase, params: SuggestedLanguageUseCase.Params): String =
        runBlockingTask { useCase.execute(params) }.getOrThrow()
}
