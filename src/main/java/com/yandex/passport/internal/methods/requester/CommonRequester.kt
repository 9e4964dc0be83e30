/*
 * Runs one method through the dispatcher inside runBlocking, which holds the calling thread until
 * the Result is ready.
 */
package com.yandex.passport.internal.methods.requester

import com.yandex.passport.internal.methods.PassportMethods
import kotlinx.coroutines.runBlocking

fun <T> MethodDispatcher.requestMethodBlocking(method: PassportMethods<T>): Result<T> = runBlocking {
    val wrappedMethod = SingleMethodRequester(this@requestMethodBlocking, method = method)

    wrappedMethod.requestMethod(Unit)
}
