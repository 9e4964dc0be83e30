package com.yandex.passport.internal.network.backend

import com.yandex.passport.internal.usecase.UseCase
import kotlinx.coroutines.runBlocking

/** Runs a use case on the calling (background) thread: its result, or its failure thrown. */
object UseCaseExecutor {
    fun <P, R> execute(useCase: UseCase<P, R>, params: P): R = runBlocking { useCase.execute(params).getOrThrow() }
}
