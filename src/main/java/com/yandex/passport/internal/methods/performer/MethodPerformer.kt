package com.yandex.passport.internal.methods.performer

import com.yandex.passport.internal.methods.PassportMethods

/** Runs one kind of API method. */
interface MethodPerformer<T, M : PassportMethods<T>> {
    fun performMethod(method: M): Result<T>
}
