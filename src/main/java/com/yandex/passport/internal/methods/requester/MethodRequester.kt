/*
 * A subclass turns params into a method in getMethod. requestMethod then hands that method to the
 * dispatcher and returns its Result, so getMethod always runs first.
 */
package com.yandex.passport.internal.methods.requester

import com.yandex.passport.internal.methods.PassportMethods

/**
 * DisplayName: Класс-обертка над методами паспорта
 */
internal abstract class MethodRequester<P, T, M : PassportMethods<T>>(
    private val dispatcher: MethodDispatcher
) {
    suspend fun requestMethod(params: P): Result<T> {
        val method = getMethod(params)
        return dispatcher.execute(method)
    }

    abstract suspend fun getMethod(params: P): M
}
