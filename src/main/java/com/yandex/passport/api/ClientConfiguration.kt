/*
 * Declares the read-only settings a client supplies, such as its id and secret, base URL, HTTP
 * client builder, locale, push token source, logger, credentials per Environment and UI options.
 */
package com.yandex.passport.api

import com.yandex.passport.api.limited.LimitedUi
import com.yandex.passport.internal.Environment
import java.util.Locale
import okhttp3.OkHttpClient

public interface ClientConfiguration {
    public val clientId: String
    public val clientSecret: String
    public val baseUrl: String
    public val flag: Boolean?
    public val tag: String
    public val okHttpClientBuilder: OkHttpClient.Builder
    public val clientSettings: ClientSettings
    public val locale: Locale
    public val pushTokenProvider: TokenProvider
    public val logger: Logger
    public val userAgent: String
    public val region: String
    public val packageName: String
    public val scope: String
    public val credentials: Map<Environment, Credentials>
    public val language: String
    public val theme: PassportTheme
    public val passportProperties: PassportProperties
    public val limitedUi: LimitedUi

    /**
     * The builder is itself a configuration, so its values can be read before build().
     * withCredentials takes credentials for one Environment, the key type of the credentials map,
     * and returns a builder.
     */
    public interface ClientConfigurationBuilder : ClientConfiguration {
        public fun build(): ClientConfiguration
        public fun withCredentials(environment: Environment, credentials: Credentials): ClientConfigurationBuilder
    }
}
