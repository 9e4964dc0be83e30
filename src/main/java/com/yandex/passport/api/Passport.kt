package com.yandex.passport.api

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponentImpl
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.flags.experiments.FetchExperimentsService
import com.yandex.passport.internal.properties.ClientConfigurationImpl
import com.yandex.passport.logging.Logger as SdkLogger

/** The SDK's entry point. */
public object Passport {
    /** The default environment. */
    public val DEFAULT_ENVIRONMENT: Environment = Environment.PRODUCTION

    /** A configuration builder. */
    public fun createClientConfigurationBuilder(): ClientConfigurationImpl.Builder = ClientConfigurationImpl.Builder()

    /**
     * Initializes the SDK in this process: its logger, the global component made from these, and a
     * fetch of the experiments of each configured environment.
     */
    public fun initialize(context: Context, configuration: ClientConfiguration) {
        SdkLogger.delegate = configuration.logger
        PassportProcessGlobalComponentProvider.instance = PassportProcessGlobalComponentImpl(context, configuration)
        configuration.credentials.keys.forEach { FetchExperimentsService.enqueueWork(context, it) }
    }

    /** Whether this process initializes the SDK: the app's own (main) process, not a `:name` one. */
    public fun isMainProcess(): Boolean = Build.VERSION.SDK_INT < 28 || ':' !in Application.getProcessName()
}

/** The result of a login screen: the account's uid, read from the result intent's extras. */
public class LoginResult(public val uid: Uid) {
    public companion object {
        public const val KEY_ENVIRONMENT: String = "passport-login-environment"
        public const val KEY_UID: String = "passport-login-uid"

        public fun from(intent: Intent): LoginResult {
            val environment = intent.getStringExtra(KEY_ENVIRONMENT) ?: error("no login result in $intent")
            return LoginResult(Uid(Environment.valueOf(environment), intent.getLongExtra(KEY_UID, 0)))
        }
    }
}
