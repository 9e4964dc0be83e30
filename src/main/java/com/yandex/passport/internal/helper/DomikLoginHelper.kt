package com.yandex.passport.internal.helper

import com.yandex.passport.api.exception.MissingCredentialsException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.network.backend.UseCaseExecutor
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.client.BackendClient
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase
import java.util.Locale

/**
 * clientChooser picks the backend client for each environment, and properties supplies the client
 * credentials and the package name sent with requests.
 */
internal class DomikLoginHelper(
    private val clientChooser: ClientChooser,
    private val properties: LoginProperties,
    private val loginController: LoginController,
    private val authorizeByPasswordRequest: AuthorizeByPasswordRequest,
    private val registerPhonishUseCase: RegisterPhonishUseCase,
) {

    private fun getBackendClient(environment: Environment): BackendClient =
        clientChooser.getBackendClient(environment)

    /**
     * Throws MissingCredentialsException when the login properties hold no credentials for the
     * environment. Callers resolve this before or as an argument of their backend call, so a
     * missing entry stops them before that request is sent.
     */
    private fun getCredentials(properties: LoginProperties, environment: Environment): ClientCredentials =
        properties.getCredentials(environment) ?: throw MissingCredentialsException(environment)

    /**
     * The master account is created before the result is built, so a failure in
     * createMasterAccount means no DomikResult is returned. The client token comes from the
     * backend response and the source from the analytics value.
     */
    private fun toDomikResult(
        environment: Environment,
        result: BackendResponse,
        overriddenAccountName: String?,
        analyticsFromValue: AnalyticsFromValue
    ): DomikResult {
        // overriddenAccountName is non-null only when registerPhonish calls this, where it is the
        // phone number; every other caller passes null.
        val masterAccount = loginController.createMasterAccount(
            environment = environment,
            result = result,
            overriddenAccountName = overriddenAccountName,
            analyticsFromValue = analyticsFromValue,
        )
        return DomikResult.create(masterAccount, result.clientToken, analyticsFromValue.getSource())
    }

    fun loginByTrackId(environment: Environment, trackId: String): DomikResult {
        // getCredentials runs while the arguments are evaluated, before getTrackState is sent, and
        // the response is tagged as a track-id login.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).getTrackState(trackId, getCredentials(properties, environment).clientId),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromTrackIdLogin()
        )
    }

    suspend fun authorizeByPassword(
        authTrack: AuthTrack,
        captchaAnswer: String? = null,
    ): Result<DomikResult> {
        // trackId!! throws NullPointerException when the track has no id yet. The password, avatar
        // URL and analytics value all come from the track, and captchaAnswer defaults to null.
        return authorizeByPassword(
            environment = authTrack.environment,
            trackId = authTrack.trackId!!,
            password = authTrack.getPassword(),
            avatarUrl = authTrack.getAvatarUrl(),
            analyticFromValue = authTrack.getAnalyticsFromValue(),
            captchaAnswer = captchaAnswer
        )
    }

    suspend fun authorizeByPassword(
        environment: Environment,
        trackId: String,
        password: String,
        avatarUrl: String?,
        analyticFromValue: AnalyticsFromValue,
        captchaAnswer: String?,
    ): Result<DomikResult> {
        // Resolved outside the request, so missing credentials throw here instead of becoming a
        // failed Result.
        val credentials = getCredentials(properties, environment)
        return authorizeByPasswordRequest(
            AuthorizeByPasswordRequest.Params(
                environment = environment,
                trackId = trackId,
                password = password,
                captchaAnswer = captchaAnswer,
                expectedAvatar = avatarUrl,
                clientId = credentials.clientId,
                usage = analyticFromValue.getUsage(),
            )
        ).map { backendResponse: BackendResponse ->
            toDomikResult(
                environment = environment,
                result = backendResponse,
                overriddenAccountName = null,
                analyticsFromValue = analyticFromValue,
            )
        }
    }

    /**
     * Reads the track status with the client id and tags the result as coming from track
     * credentials. authorizeByPhone also finishes through here.
     */
    fun loginWithTrackCredentials(environment: Environment, trackId: String): DomikResult {
        val credentials = getCredentials(properties, environment)
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).getTrackStatus(
                trackId = trackId,
                clientId = credentials.clientId
            ),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromTrackCredentials()
        )
    }

    /**
     * Signs in [login] on the track by the phone number its owner confirms on it (the backend refuses,
     * "track.not_signed_in", until a code sent to the phone confirms it).
     */
    fun authorizeByPhone(environment: Environment, trackId: String, login: String): DomikResult {
        // Passed positionally: the login, two false flags, the nullable credentials taken straight
        // from properties, the default locale's language, the package name, a null and the track
        // id. The response is ignored, and the account is read in the next step. That step has to
        // come after this call.
        getBackendClient(environment).startAuthorization(
            login, false, false, properties.getCredentials(environment), Locale.getDefault().language, properties.packageName, null, trackId,
        )
        return loginWithTrackCredentials(environment, trackId)
    }

    /** Gives the lite account signed in on [track] the data on it (its phone number, confirmed on the track, names, password). */
    fun registerLite(track: RegTrack): DomikResult {
        val environment = track.environment
        // track.trackId!! throws when the track has no id. A track with no mailing subscription
        // choice is sent as NOT_SHOWN.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).registerLite(
                track.trackId!!, getCredentials(properties, environment).clientId, track.phoneNumber, track.firstName, track.lastName,
                track.password, track.properties.mailingSubscription ?: MailingSubscription.NOT_SHOWN,
            ),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromPasswordRegistration()
        )
    }

    fun submitTotp(environment: Environment, trackId: String, totp: String, captchaAnswer: String?): DomikResult {
        val credentials = getCredentials(properties, environment)
        // The TOTP code goes to the backend as the otp of the track confirmation, with an optional
        // captcha answer.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).confirmTrackWithOtp(
                trackId = trackId,
                otp = totp,
                captchaAnswer = captchaAnswer,
                clientId = credentials.clientId
            ),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromTotp()
        )
    }

    fun registerWithSelectedUid(
        environment: Environment,
        trackId: String,
        firstName: String,
        lastName: String,
        selectedUid: String,
        analyticFromValue: AnalyticsFromValue
    ): DomikResult {
        val credentials = getCredentials(properties, environment)
        // selectedUid is sent as the uid of the account to create on the track, and the caller's
        // analytics value is used unchanged.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).createAccountForUid(
                uid = selectedUid,
                trackId = trackId,
                firstName = firstName,
                lastName = lastName,
                clientId = credentials.clientId
            ),
            overriddenAccountName = null,
            analyticsFromValue = analyticFromValue
        )
    }

    fun registerWithPassword(
        environment: Environment, trackId: String, password: String?, firstName: String?, lastName: String?,
        isFromAuthSdk: Boolean, unsubscribeMailing: MailingSubscription,
    ): DomikResult {
        val credentials = getCredentials(properties, environment)
        // The backend method takes trackId, clientId, firstName, lastName, password and mailing,
        // in an order unlike this method's parameters. The nullable password and names are
        // forwarded as they are.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).registerWithPassword(
                trackId,
                credentials.clientId,
                firstName,
                lastName,
                password,
                unsubscribeMailing
            ),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromPasswordRegistration().withAuthSdk(isFromAuthSdk)
        )
    }

    fun registerWithName(
        environment: Environment, trackId: String, firstName: String, lastName: String,
        analyticFromValue: AnalyticsFromValue, unsubscribeMailing: MailingSubscription,
    ): DomikResult {
        val credentials = getCredentials(properties, environment)
        // Completes a social registration with the given names, so the caller supplies the
        // analytics value.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).completeSocialRegistration(
                trackId,
                firstName,
                lastName,
                credentials.clientId,
                unsubscribeMailing
            ),
            overriddenAccountName = null,
            analyticsFromValue = analyticFromValue
        )
    }

    fun registerPhonish(environment: Environment, trackId: String, phoneNumber: String): DomikResult {
        val credentials = getCredentials(properties, environment)
        // Only this path sets overriddenAccountName, passing the phone number so the created
        // account uses it as its name.
        return toDomikResult(
            environment = environment,
            // The use case is run synchronously from this blocking call.
            result = UseCaseExecutor.execute(
                registerPhonishUseCase,
                RegisterPhonishUseCase.Params(
                    environment = environment,
                    trackId = trackId,
                    clientId = credentials.clientId,
                )
            ),
            overriddenAccountName = phoneNumber,
            analyticsFromValue = AnalyticsFromValue.fromPhonishRegistration()
        )
    }

    fun registerWithLogin(
        environment: Environment, trackId: String, login: String, password: String,
        firstName: String, lastName: String,
        isFromAuthSdk: Boolean,
        unsubscribeMailing: MailingSubscription,
    ): DomikResult {
        val credentials = getCredentials(properties, environment)
        // Positional order is trackId, login, password, names, clientId and mailing. The analytics
        // value is a login registration marked with isFromAuthSdk.
        return toDomikResult(
            environment = environment,
            result = getBackendClient(environment).registerWithLogin(
                trackId,
                login,
                password,
                firstName,
                lastName,
                credentials.clientId,
                unsubscribeMailing
            ),
            overriddenAccountName = null,
            analyticsFromValue = AnalyticsFromValue.fromLoginRegistration().withAuthSdk(isFromAuthSdk)
        )
    }
}
