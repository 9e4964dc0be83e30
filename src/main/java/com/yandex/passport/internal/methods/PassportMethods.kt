package com.yandex.passport.internal.methods

/** A call of one of the SDK's API methods, whose result is [T]; its arguments are its class's properties. */
abstract class PassportMethods<T> {
    /** The method's name: its class's, less "Method" (LoginMethod: "Login"). */
    val name: String get() = javaClass.simpleName.removeSuffix("Method")
}
