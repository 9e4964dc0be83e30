package com.yandex.passport.internal.analytics

/** Events the SDK reports and their parameters. */
class AnalyticsHelper {
    class Event(val name: String)

    companion object {
        /** The parameters of an outcome: whether it succeeded, and the error if one came. */
        @JvmStatic
        fun createParams(success: Boolean, error: String?): Map<String, String> =
            mapOf("success" to success.toString()) + listOfNotNull(error?.let { "error" to it })
    }
}
