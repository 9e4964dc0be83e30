/*
 * Declares the reporting calls a plugin can make, with every property and method defaulting to
 * throwing NotImplementedError so that implementers override only what they support. The shared
 * noOpReporter overrides nothing, so every call made on it throws NotImplementedError.
 */
package app.device

import io.appmetrica.analytics.plugins.PluginErrorDetails

internal interface PluginReporter {

    val pluginName: String
        get() = throw NotImplementedError()

    val pluginVersion: String
        get() = throw NotImplementedError()

    fun reportEvent(
        event: String,
        value: Map<String, Any>?,
    ) {
        throw NotImplementedError()
    }

    fun reportError(
        errorDetails: PluginErrorDetails,
        message: String?
    ) {
        throw NotImplementedError()
    }

    fun reportError(
        identifier: String,
        message: String?,
        details: PluginErrorDetails?
    ) {
        throw NotImplementedError()
    }

    fun reportMetricEvent(
        event: String,
        value: Map<String, Any>?,
    ) {
        throw NotImplementedError()
    }

    fun reportErrorWithCode(
        key: String,
        code: Int,
        description: String?,
        error: Map<String, String>?
    ) {
        throw NotImplementedError()
    }

    /**
     * Has no body, so it inherits every throwing default.
     */
    private class NoOpReporter: PluginReporter

    companion object {
        val noOpReporter: PluginReporter = NoOpReporter()
    }
}
