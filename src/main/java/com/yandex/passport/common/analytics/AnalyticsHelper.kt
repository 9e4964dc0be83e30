package com.yandex.passport.common.analytics

/** Analytics parameters the SDK sends along with its requests. */
class AnalyticsHelper {
    /** The application's package name and version as request headers (absent ones left out). */
    fun getTrackingHeaders(packageName: String?, version: String?): Map<String, String> =
        listOfNotNull(packageName?.let { "X-App-Package" to it }, version?.let { "X-App-Version" to it }).toMap()
}
