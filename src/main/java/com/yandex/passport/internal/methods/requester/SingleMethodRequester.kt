/*
 * Ignores its Unit params and always returns the method passed at construction, so one prepared
 * call can be dispatched.
 */
package com.yandex.passport.internal.methods.requester

import com.yandex.passport.internal.methods.PassportMethods

internal class SingleMethodRequester<T, M : PassportMethods<T>>(
    dispatcher: MethodDispatcher,
    private val method: M
) : MethodRequester<Unit, T, M>(dispatcher) {
    override suspend fun getMethod(params: Unit): M {
        return method
    }
}
