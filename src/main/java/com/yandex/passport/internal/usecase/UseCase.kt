package com.yandex.passport.internal.usecase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A step the SDK runs off the main thread: [execute] (or invoke) gives what it gives, or what it failed with. */
abstract class UseCase<P, R> {
    protected abstract suspend fun run(params: P): R

    suspend fun execute(params: P): Result<R> = withContext(Dispatchers.IO) { runCatching { run(params) } }

    suspend operator fun invoke(params: P): Result<R> = execute(params)
}
