/*
 * Provides a ClientConfiguration where only the credentials map is set by the caller, and every
 * other setting is a fixed default fixed at construction. Builder collects credentials in a
 * mutable map, and build() returns a new instance holding a read-only copy.
 */
package com.yandex.passport.internal.properties

import com.yandex.passport.api.ClientConfiguration
import com.yandex.passport.api.ClientSettings
import com.yandex.passport.api.Credentials
import com.yandex.passport.api.Logger
import com.yandex.passport.api.PassportProperties
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.TokenProvider
import com.yandex.passport.api.limited.LimitedUi
import com.yandex.passport.internal.Environment
import java.io.IOException
import java.util.Locale
import okhttp3.OkHttpClient

/** The SDK's settings: the client credentials per environment; everything else at its default. */
open class ClientConfigurationImpl(final override val credentials: Map<Environment, Credentials>) : ClientConfiguration {
    override val clientId: String = ""
    override val clientSecret: String = ""
    /** The sign-in backend: the system property `passport.backend.url`. */
    override val baseUrl: String = System.getProperty("passport.backend.url", "")
    override val flag: Boolean? = null
    override val tag: String = ""
    override val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
    override val clientSettings: ClientSettings = object : ClientSettings {}
    override val locale: Locale = Locale.getDefault()
    override val pushTokenProvider: TokenProvider = object : TokenProvider {
        // Every push-token request fails with IOException, so callers must handle that failure
        // rather than expect a token.
        override fun getToken(senderId: String): String = throw IOException("no push token provider")
    }
    override val logger: Logger = Logger.AndroidLogger
    override val userAgent: String = ""
    override val region: String = ""
    override val packageName: String = ""
    override val scope: String = ""
    override val language: String = locale.language
    override val theme: PassportTheme = PassportTheme.FOLLOW_SYSTEM
    override val passportProperties: PassportProperties by lazy { PassportProperties.PassportPropertiesBuilder.createBuilder().build() }
    override val limitedUi: LimitedUi = LimitedUi()

    /**
     * The builder is itself a ClientConfigurationImpl over the same mutable map, so its
     * credentials show the entries added so far.
     */
    class Builder private constructor(private val map: MutableMap<Environment, Credentials>) :
        ClientConfigurationImpl(map), ClientConfiguration.ClientConfigurationBuilder {
        constructor() : this(LinkedHashMap())

        // Copies the map, so later withCredentials calls on this builder leave configurations
        // already built unchanged.
        override fun build(): ClientConfiguration = ClientConfigurationImpl(map.toMap())

        // A second call for the same environment replaces the earlier credentials.
        override fun withCredentials(environment: Environment, credentials: Credentials) = apply { map[environment] = credentials }
    }
}
