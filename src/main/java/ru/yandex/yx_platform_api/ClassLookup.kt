/*
 * Loads a class by name and turns any Throwable (a missing class, a linkage failure or an
 * initializer failure) into null.
 */
package ru.yandex.yx_platform_api

internal object ClassLookup {
    fun loadClassOrNull(name: String): Class<*>? =
        try {
            Class.forName(name)
        } catch (e: Throwable) {
            null
        }
}
