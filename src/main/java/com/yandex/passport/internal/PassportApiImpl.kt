package com.yandex.passport.internal

import android.content.Context
import android.content.Intent
import com.yandex.passport.api.AuthorizationUrlProperties
import com.yandex.passport.api.BindPhoneProperties
import com.yandex.passport.api.Credentials
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.PassportToken
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.methods.performer.error.ErrorMapper
import com.yandex.passport.internal.properties.FilterProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.router.LoginRouterActivity
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's API over the process's component: client tokens of the stored accounts, kept here until
 * dropped, and authorization URLs. Its calls block: make them off the main thread.
 */
internal class PassportApiImpl(private val component: PassportProcessGlobalComponent) : PassportApi {
    /** The client tokens given out, by account and client id. */
    private val tokens = ConcurrentHashMap<Pair<Uid, String>, ClientToken>()

    /** The token for the app's own credentials (the ones configured for the account's environment). */
    override fun getToken(uid: Uid): PassportToken = getToken(uid, component.properties.credentials.getValue(uid.environment))

    override fun getToken(uid: Uid, credentials: Credentials): PassportToken = mapped {
        val account = component.accountsRetriever.retrieve().findByUid(uid) ?: throw PassportAccountNotFoundException(uid)
        tokens.getOrPut(uid to credentials.encryptedId) {
            val details = component.applicationDetailsProvider
            component.clientChooser.getBackendClient(uid.environment).getClientToken(
                account.masterToken, ClientCredentials(credentials.encryptedId, credentials.encryptedSecret),
                details.applicationPackageName, details.applicationVersion,
            )
        }
    }

    /** Forgets [token] and revokes it on the backend (whose revocation takes any token). */
    override fun dropToken(token: String) = mapped {
        tokens.values.removeIf { it.value == token }
        component.backendClient.revokeToken(MasterToken(token))
        Unit
    }

    override fun getAuthorizationUrl(properties: AuthorizationUrlProperties): String = mapped {
        val loginProperties = LoginProperties(
            component.properties, LoginProperties.Builder().withUid(properties.uid), properties.tld, properties.returnUrl, properties.analyticsParams,
        )
        component.personProfileHelper.resolveAuthUrl(loginProperties).toString()
    }

    /** The login router; the login form (loginEnabled) is the native sign-in's. */
    override fun createLoginIntent(context: Context, properties: com.yandex.passport.api.LoginProperties): Intent = LoginRouterActivity.createIntent(
        context, LoginProperties.Builder().apply { setFilter(properties.filter); isNativeFlowEnabled = properties.loginEnabled }.build(),
    )

    /** The domik host on the bind-phone pages of the account (its forced filter); the number bound comes back as "phone-number". */
    override fun createBindPhoneIntent(context: Context, properties: BindPhoneProperties): Intent = GlobalRouterActivity.createIntent(
        context, RouterProperties(environment = properties.uid.environment, forcedFilter = FilterProperties(properties.uid)),
    )

    /** What [block] throws, as the API throws it: a refused master token as not authorized, a network failure as PassportIOException. */
    private inline fun <T> mapped(block: () -> T): T = try {
        block()
    } catch (e: Exception) {
        throw ErrorMapper().mapException(e, oauthException = PassportAccountNotAuthorizedException(e.message))
    }
}
