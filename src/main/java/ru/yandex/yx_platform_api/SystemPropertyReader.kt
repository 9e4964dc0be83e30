/*
 * Reads Android system properties as strings, through reflection on the hidden SystemProperties
 * class or else through the getprop command, and parses boolean flags.
 */
package ru.yandex.yx_platform_api

import java.lang.reflect.Method

object SystemPropertyReader {

    /**
     * With PUBLICATION, threads that race may each compute the value, and the first value stored
     * is kept; a null result is cached like any other.
     */
    private val systemPropertiesClass: Class<*>? by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ClassLookup.loadClassOrNull("android.os.SystemProperties")
    }

    private val getPropMethod: Method? by lazy(LazyThreadSafetyMode.PUBLICATION) {
        systemPropertiesClass?.let {
            try {
                it.getMethod("get", String::class.java).apply {
                    isAccessible = true
                }
            } catch (_: Throwable) {
                null
            }
        }
    }

    private fun readPropertyViaShell(key: String): String = try {
        val process = Runtime.getRuntime().exec("getprop $key")
        // Only the first output line is kept, and any failure yields an empty string.
        process.inputStream.bufferedReader().use { reader ->
            reader.readLine().orEmpty()
        }.also { process.destroy() }
    } catch (_: Throwable) {
        ""
    }

    // Reads via reflection first, falling back to the getprop command.
    fun getProperty(key: String): String {
        val direct = getPropMethod?.let { method ->
            try {
                method.invoke(null, key) as? String
            } catch (_: Throwable) {
                null
            }
        }

        // The shell runs only when reflection is unavailable, throws, or returns something other
        // than a String.
        return direct ?: readPropertyViaShell(key)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        getBooleanOrNull(key) ?: defaultValue

    /**
     * Matching is exact and case-sensitive: "yes" gives true, while "True" or an empty value gives
     * null.
     */
    fun getBooleanOrNull(key: String): Boolean? =
        when (getProperty(key)) {
            "1", "true", "y", "yes", "on" -> true
            "0", "false", "n", "no", "off" -> false
            else -> null
        }

}
