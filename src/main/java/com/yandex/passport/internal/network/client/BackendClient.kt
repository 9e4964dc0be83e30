package com.yandex.passport.internal.network.client

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.ExtAuthCredits
import com.yandex.passport.internal.MasterCredentials
import com.yandex.passport.internal.analytics.BackendReporter
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.JwtToken
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.AuthApiParser
import com.yandex.passport.internal.network.exception.CaptchaRequiredException
import com.yandex.passport.internal.network.exception.FailedResponseException
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.exception.OtpRequiredException
import com.yandex.passport.internal.network.requester.BackendRequester
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.AuthorizationStartResult
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.network.response.LoginSdkResult
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.network.response.SendMagicLinkStatus
import com.yandex.passport.internal.ui.NetworkErrors
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.social.gimap.ExtAuthFailedException
import com.yandex.passport.internal.ui.social.gimap.LoginType
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs each backend call in two steps: backendRequester builds the OkHttp request, then
 * executeWithRetry sends it on okHttpClient and hands the response to one AuthApiParser method.
 * The masterCredentials client id and secret go only into the login, revoke, startAuthorization
 * and linkage requests. Most calls add tracking headers built from applicationDetailsProvider.
 */
internal class BackendClient(
    private val okHttpClient: OkHttpClient,
    private val backendRequester: BackendRequester,
    private val masterCredentials: MasterCredentials,
    private val backendParser: AuthApiParser,
    private val backendReporter: BackendReporter,
    private val analyticsHelper: AnalyticsHelper,
    private val contextUtils: ContextUtils,
    private val applicationDetailsProvider: ApplicationDetailsProvider
) {
    /**
     * This method performs network request and processes the response with given parser
     *
     * A [NetworkException] whose message is considered retryable is reported and the request
     * is repeated after a pause of [BACKOFF_MILLIS], up to [RETRY_LIMIT] attempts in total.
     * Any other [NetworkException] is rethrown at once.
     */
    @Throws(IOException::class, NetworkException::class)
    private fun <T> executeWithRetry(request: Request, parser: (response: Response) -> T): T {
        // Counts failed attempts. It is local, so retries never carry over from one call to the
        // next.
        var trialNumber = 0
        while (true) {
            try {
                // execute() is synchronous and Thread.sleep below blocks too, so every public
                // method here must be called off the Android main thread.
                val response = okHttpClient.newCall(request).execute()
                // Only NetworkException is caught. An IOException or JSONException from the call
                // or the parser leaves at once, with no retry.
                return parser(response)
            } catch (e: NetworkException) {
                // The count rises before the retryable check, but it only matters on the retryable
                // path.
                trialNumber++

                if (NetworkErrors.isRetryable(e.message)) {
                    backendReporter.reportNetworkException(e)
                    // The pause comes before the limit check, so the final failure also waits.
                    // With RETRY_LIMIT 3 and BACKOFF_MILLIS 300 there are at most three attempts
                    // and 3 x 300 = 900 ms of sleep in total.
                    Thread.sleep(BACKOFF_MILLIS)
                    // With trialNumber starting at 0, this throws after the third failed attempt.
                    // A limit of 1 would mean one attempt with no retry.
                    if (trialNumber >= RETRY_LIMIT) {
                        throw e
                    }
                } else {
                    // A non-retryable message is rethrown without being reported, so only
                    // retryable failures reach backendReporter.
                    throw e
                }
            }
        }
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun loginWithSocialToken(
        socialTokenValue: String,
        applicationId: String,
        provider: String,
        scopes: String?
    ): MasterToken {
        // The social-token login is parsed by the same method as loginBySocialTask. The mailish
        // and IMAP logins use the Ext variant, which declares ExtAuthFailedException instead.
        return executeWithRetry(
            backendRequester.loginWithSocialToken(
                masterCredentials.clientId,
                masterCredentials.clientSecret,
                socialTokenValue,
                applicationId,
                provider,
                scopes,
                analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            AuthApiParser::parseMasterTokenByMailishAuthResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, OtpRequiredException::class)
    fun getTrackStatus(trackId: String, clientId: String): BackendResponse {
        // trackId is the only request input. clientId goes only to the parser.
        val request = backendRequester.getTrackStatus(trackId)
        return executeWithRetry(request) { backendParser.parseOtpResponse(it, trackId, clientId) }
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun getPersonProfile(masterToken: MasterToken, needDisplayNameVariants: Boolean, needSocialProfiles: Boolean): PersonProfile {
        return executeWithRetry(
            backendRequester.getPersonProfile(masterToken.value, needDisplayNameVariants, needSocialProfiles),
            AuthApiParser::parseGetPersonProfileResponse
        )
    }

    /**
     * Asks without an eTag. A null result here surfaces as a RuntimeException with no message,
     * which falls outside the declared exceptions.
     */
    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun getUserInfo(masterToken: MasterToken): UserInfo =
        getUserInfoByETag(masterToken, null) ?: throw RuntimeException()

    /**
     * eTag may be null. The result is whatever parseUserInfoResponse yields, null included, so
     * callers must handle null.
     */
    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun getUserInfoByETag(masterToken: MasterToken, eTag: String?): UserInfo? {
        return executeWithRetry(
            backendRequester.getUserInfo(
                masterToken.value,
                eTag,
                analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            backendParser::parseUserInfoResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun registerWithPassword(
        trackId: String,
        clientId: String,
        firstName: String?,
        lastName: String?,
        password: String?,
        unsubscribeMailing: MailingSubscription
    ): BackendResponse {
        // The requester takes password before the names, unlike this method's own parameter order.
        // clientId is not sent; it only goes to parseTokenWithSession.
        val request = backendRequester.registerWithPassword(
            trackId,
            password,
            firstName,
            lastName,
            unsubscribeMailing,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )

        return executeWithRetry(request) { backendParser.parseTokenWithSession(it, clientId) }
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun completeSocialRegistration(
        trackId: String,
        firstName: String,
        lastName: String,
        clientId: String,
        unsubscribeMailing: MailingSubscription
    ): BackendResponse {
        // clientId is not part of the request. It is handed to parseOtpOrFail together with
        // trackId.
        val request = backendRequester.completeSocialRegistration(
            trackId,
            firstName,
            lastName,
            unsubscribeMailing,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request) { backendParser.parseOtpOrFail(it, trackId, clientId) }
    }

    @Throws(
        IOException::class,
        JSONException::class,
        NetworkException::class,
        CaptchaRequiredException::class,
        FailedResponseException::class
    )
    fun registerWithLogin(
        trackId: String,
        login: String,
        password: String,
        firstName: String,
        lastName: String,
        clientId: String,
        unsubscribeMailing: MailingSubscription
    ): BackendResponse {
        // clientId is not sent, only parsed with. The response goes through the same
        // parseOtpResponse as getTrackStatus and confirmTrackWithOtp.
        val request = backendRequester.registerWithLogin(
            trackId,
            login,
            password,
            firstName,
            lastName,
            unsubscribeMailing,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request) { backendParser.parseOtpResponse(it, trackId, clientId) }
    }

    @Throws(IOException::class, InvalidTokenException::class, NetworkException::class)
    fun revokeToken(masterToken: MasterToken): Int {
        // Revoking needs the master client credentials as well as the token being revoked. The Int
        // comes straight from parseTokenRevokingResponse.
        val request = backendRequester.revokeToken(
            masterCredentials.clientId,
            masterCredentials.clientSecret,
            masterToken.value,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )

        return executeWithRetry(request, AuthApiParser::parseTokenRevokingResponse)
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun sendMagicLink(trackId: String, retpath: String): SendMagicLinkStatus {
        val request = backendRequester.sendMagicLink(trackId, retpath)
        return executeWithRetry(request, backendParser::parseSendMagicLinkResponse)
    }

    /** Signs in on the track by its password (and the captcha's answer, when the track asks one). */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun authorizeByPassword(trackId: String, password: String, captchaAnswer: String?, expectedAvatar: String?, usage: String, clientId: String): BackendResponse {
        val request = backendRequester.authorizeByPassword(trackId, password, captchaAnswer, expectedAvatar, usage)
        return executeWithRetry(request) { backendParser.parseOtpResponse(it, trackId, clientId) }
    }

    /** Sends a code by SMS (or as [confirmMethod] says) to [phoneNumber], to confirm it on the track. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun requestSmsCode(trackId: String, phoneNumber: String, language: String, confirmMethod: String? = null): PhoneConfirmationResult =
        executeWithRetry(backendRequester.requestSmsCode(trackId, phoneNumber, language, confirmMethod), AuthApiParser::parseBindPhoneSubmitResponse)

    /** Registers a phonish account with the phone number confirmed on the track. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun registerPhonish(trackId: String, clientId: String): BackendResponse =
        executeWithRetry(backendRequester.registerPhonish(trackId)) { backendParser.parseOtpResponse(it, trackId, clientId) }

    /** Whether [login] may be chosen for a new account: fails with the reason when not. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun validateLogin(trackId: String?, login: String) =
        executeWithRetry(backendRequester.validateLogin(trackId, login), AuthApiParser::parseBindPhoneCommitResponse)

    /** Confirms the track's phone number by the code sent to it. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun confirmSmsCode(trackId: String, code: String) =
        executeWithRetry(backendRequester.confirmSmsCode(trackId, code), AuthApiParser::parseBindPhoneCommitResponse)

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun startAuthorization(
        identifier: String,
        forceRegister: Boolean,
        isPhoneNumber: Boolean,
        clientCredentials: ClientCredentials?,
        language: String,
        applicationPackageName: String?,
        applicationVersion: String?,
        previewsTrackId: String?
    ): AuthorizationStartResult {
        // When clientCredentials is null, both the client id and the client secret are sent as
        // null, and the master credentials are always sent. Tracking headers use the package name
        // and version passed in, not applicationDetailsProvider.
        val request = backendRequester.startAuthorization(
            masterCredentials.clientId,
            masterCredentials.clientSecret,
            clientCredentials?.clientId,
            clientCredentials?.clientSecret,
            identifier,
            forceRegister,
            isPhoneNumber,
            analyticsHelper.getTrackingHeaders(applicationPackageName, applicationVersion),
            language,
            previewsTrackId
        )
        return executeWithRetry(request, backendParser::parseAuthorizationStartResponse)
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun updatePersonProfile(trackId: String, masterToken: MasterToken, profile: PersonProfile) {
        // The parser's result is discarded. The call returns normally unless the request or the
        // parsing throws.
        executeWithRetry(
            backendRequester.updatePersonProfile(trackId, masterToken.value, profile),
            AuthApiParser::parseUpdatePersonProfileResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, InvalidTokenException::class)
    fun commitMultistepMagicLink(masterToken: MasterToken, trackId: String, secret: String) {
        // Along with the token and track, the device id from contextUtils is sent with the secret.
        executeWithRetry(
            backendRequester.commitMultistepMagicLink(
                masterToken.value, trackId,
                contextUtils.getDeviceId(), secret,
                analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            backendParser::parseMultistepMagicLinkCommitResponse
        )
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun createLoginSdkToken(masterToken: MasterToken, requestId: String): LoginSdkResult {
        val request = backendRequester.createLoginSdkToken(masterToken.value, requestId)
        return executeWithRetry(request, backendParser::parseLoginSdkTokenResponse)
    }

    @Throws(
        IOException::class,
        JSONException::class,
        CaptchaRequiredException::class,
        NetworkException::class,
        FailedResponseException::class
    )
    fun confirmTrackWithOtp(trackId: String, otp: String, captchaAnswer: String?, clientId: String): BackendResponse {
        // captchaAnswer may be null. clientId is used only for parsing the OTP response.
        val request = backendRequester.confirmTrackWithOtp(trackId, otp, captchaAnswer)
        return executeWithRetry(request) { backendParser.parseOtpResponse(it, trackId, clientId) }
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun createAccountForUid(uid: String, trackId: String, firstName: String, lastName: String, clientId: String): BackendResponse {
        // uid and the names make up the request. clientId only reaches parseOtpOrFail.
        val request = backendRequester.createAccountForUid(uid, trackId, firstName, lastName)
        return executeWithRetry(request) { backendParser.parseOtpOrFail(it, trackId, clientId) }
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, InvalidTokenException::class)
    fun bindPhoneCommit(masterToken: MasterToken, trackId: String, code: String) {
        // No value is returned. Success means parseBindPhoneCommitResponse did not throw.
        executeWithRetry(
            backendRequester.bindPhoneCommit(masterToken.value, trackId, code),
            AuthApiParser::parseBindPhoneCommitResponse
        )
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun bindPhoneSubmit(masterToken: MasterToken, phoneNumber: String, displayLanguage: String, country: String, trackId: String): PhoneConfirmationResult.BindPhoneConfirmationResult {
        // This request carries the application package name directly and no tracking headers.
        return executeWithRetry(
            backendRequester.bindPhoneSubmit(masterToken.value, phoneNumber, displayLanguage, country, trackId, applicationDetailsProvider.applicationPackageName),
            AuthApiParser::parseBindPhoneSubmitResponse
        )
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun createLinkage(parentMasterToken: MasterToken, childMasterToken: MasterToken): Boolean {
        // Only the master client id is sent here, without its secret, alongside both account
        // tokens.
        return executeWithRetry(
            backendRequester.createLinkage(
                parentMasterToken.value,
                childMasterToken.value,
                masterCredentials.clientId,
                analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            backendParser::parseLinkageCreationResponse
        )
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun createTrack(type: String, scenario: String?): String {
        // scenario may be null. The returned String is what parseTrackCreationResponse extracts.
        val request = backendRequester.createTrack(
            type, scenario, analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request, AuthApiParser::parseTrackCreationResponse)
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun getTrackWithUid(masterToken: MasterToken): String {
        return executeWithRetry(
            backendRequester.getTrackWithUid(
                masterToken.value, analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            AuthApiParser::parseTrackWithUidResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, InvalidTokenException::class)
    fun invalidateMultistepMagicLink(masterToken: MasterToken, trackId: String) {
        executeWithRetry(
            backendRequester.invalidateMultistepMagicLink(
                masterToken.value, trackId,
                analyticsHelper.getTrackingHeaders(
                    applicationDetailsProvider.applicationPackageName,
                    applicationDetailsProvider.applicationVersion
                )
            ),
            backendParser::parseMultistepMagicLinkInvalidateResponse
        )
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun bindApplicationFinish(taskId: String, codeChallenge: String, masterToken: MasterToken): Boolean {
        return executeWithRetry(
            backendRequester.bindApplicationFinish(taskId, codeChallenge, masterToken.value),
            backendParser::parseBindApplicationFinishResponse
        )
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun finishSocialRegistration(masterToken: MasterToken, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) {
        // All four finishSocialRegistration variants share parseSocialRegistrationFinishResponse
        // and discard its result. They differ only in the requester call and in whether login is
        // sent.
        executeWithRetry(
            backendRequester.finishSocialRegistration(
                masterToken.value,
                trackId,
                language,
                login,
                password,
                firstName,
                lastName
            ),
            AuthApiParser::parseSocialRegistrationFinishResponse
        )
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun finishSocialRegistrationWithLogin(masterToken: MasterToken, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) {
        executeWithRetry(
            backendRequester.finishSocialRegistrationWithLogin(
                masterToken.value,
                trackId,
                language,
                login,
                password,
                firstName,
                lastName
            ),
            AuthApiParser::parseSocialRegistrationFinishResponse
        )
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun finishSocialRegistrationWithPassword(masterToken: MasterToken, trackId: String, language: String, password: String, firstName: String, lastName: String) {
        // This variant sends no login, unlike the other finishing calls.
        executeWithRetry(
            backendRequester.finishSocialRegistrationWithPassword(
                masterToken.value,
                trackId,
                language,
                password,
                firstName,
                lastName
            ),
            AuthApiParser::parseSocialRegistrationFinishResponse
        )
    }

    @Throws(InvalidTokenException::class, IOException::class, JSONException::class, NetworkException::class)
    fun finishSocialRegistrationName(masterToken: MasterToken, trackId: String, language: String, login: String, password: String, firstName: String, lastName: String) {
        executeWithRetry(
            backendRequester.finishSocialRegistrationName(
                masterToken.value,
                trackId,
                language,
                login,
                password,
                firstName,
                lastName
            ),
            AuthApiParser::parseSocialRegistrationFinishResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun getAccountSuggestions(trackId: String, lastName: String, firstName: String): AccountSuggestResult {
        // This method takes lastName before firstName but passes firstName first to the requester.
        // Positional callers must follow this method's own order.
        return executeWithRetry(
            backendRequester.getAccountSuggestions(trackId, firstName, lastName),
            backendParser::parseGettingAccountSuggestionsResponse
        )
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, InvalidTokenException::class)
    fun getAnonymizedUserInfo(masterToken: MasterToken, clientId: String, redirectUri: String): JwtToken {
        val request = backendRequester.getAnonymizedUserInfo(masterToken.value, clientId, redirectUri)
        return executeWithRetry(request, backendParser::parseAnonymizedUserInfo)
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun getClientToken(masterToken: MasterToken, clientCredentials: ClientCredentials, applicationPackageName: String?, applicationVersion: String?): ClientToken {
        // Tracking headers use the caller's package name and version, which may be null, rather
        // than applicationDetailsProvider.
        val token = executeWithRetry(
            backendRequester.getClientToken(
                masterToken.value, clientCredentials.clientId,
                clientCredentials.clientSecret,
                analyticsHelper.getTrackingHeaders(
                    applicationPackageName,
                    applicationVersion
                )
            ),
            backendParser::parseClientTokenResponse
        )
        // The parsed token is paired with the client id it was issued for, so the ClientToken
        // records which client it belongs to.
        return ClientToken(token, clientCredentials.clientId)
    }

    @Throws(IOException::class, JSONException::class, InvalidTokenException::class, NetworkException::class)
    fun getExternalApplicationPermissions(
        masterToken: MasterToken,
        clientId: String,
        scopes: List<String?>,
        language: String,
        responseType: String,
        callerFingerprint: String?,
        callerAppId: String?,
        turboAppRedirectUri: String?
    ): ExternalApplicationPermissionsResult {
        // scopes may hold null entries. callerFingerprint, callerAppId and turboAppRedirectUri may
        // each be null and are passed on unchanged.
        val request = backendRequester.getExternalApplicationPermissions(
            masterToken.value,
            clientId,
            scopes,
            language,
            responseType,
            callerFingerprint,
            callerAppId,
            turboAppRedirectUri,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request, backendParser::parseExternalApplicationPermissionsResponse)
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, InvalidTokenException::class)
    fun getJwtToken(oauthToken: String): JwtToken {
        val request = backendRequester.getJwtToken(oauthToken)
        return executeWithRetry(request, backendParser::parseJwtToken)
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class, OtpRequiredException::class)
    fun getTrackState(trackId: String, clientId: String): BackendResponse {
        // Same parsing as getTrackStatus; only the requester call differs.
        val request = backendRequester.getTrackState(trackId)
        return executeWithRetry(request) { backendParser.parseOtpResponse(it, trackId, clientId) }
    }

    @Throws(IOException::class, JSONException::class, ExtAuthFailedException::class, NetworkException::class)
    fun loginByMailish(email: String, password: String): MasterToken {
        val request = backendRequester.loginByMailish(
            masterCredentials.clientId,
            masterCredentials.clientSecret,
            email, password,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request, AuthApiParser::parseMasterTokenByMailishAuthResponseExt)
    }

    @Throws(IOException::class, JSONException::class, ExtAuthFailedException::class, NetworkException::class)
    fun loginByImap(extAuthCredits: ExtAuthCredits): MasterToken {
        // Tracking headers come before the mail-server settings here, in the requester's order.
        // Both IMAP and SMTP settings are always sent.
        val request = backendRequester.loginByImap(
            masterCredentials.clientId, masterCredentials.clientSecret,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            ),
            extAuthCredits.email,
            extAuthCredits.imapLogin,
            extAuthCredits.imapPassword,
            extAuthCredits.imapHost,
            extAuthCredits.imapPort,
            extAuthCredits.imapSsl,
            extAuthCredits.smtpLogin,
            extAuthCredits.smtpPassword,
            extAuthCredits.smtpHost,
            extAuthCredits.smtpPort,
            extAuthCredits.smtpSsl
        )
        // Uses the Ext parser like loginByMailish, so failures can surface as
        // ExtAuthFailedException.
        return executeWithRetry(request, AuthApiParser::parseMasterTokenByMailishAuthResponseExt)
    }

    /** The mail service of the mailbox [email], as the backend tells it by its domain. */
    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun detectLoginType(email: String): LoginType {
        val request = backendRequester.getMailProvider(email)
        return executeWithRetry(request) { LoginType.fromString(JSONObject(it.body!!.string()).getString("provider")) }
    }

    @Throws(IOException::class, JSONException::class, NetworkException::class)
    fun loginBySocialTask(socialTaskId: String): MasterToken {
        val request = backendRequester.loginBySocialTask(
            masterCredentials.clientId, masterCredentials.clientSecret, socialTaskId,
            analyticsHelper.getTrackingHeaders(
                applicationDetailsProvider.applicationPackageName,
                applicationDetailsProvider.applicationVersion
            )
        )
        return executeWithRetry(request, AuthApiParser::parseMasterTokenByMailishAuthResponse)
    }

    /**
     * These values drive executeWithRetry for every call in this class.
     */
    private companion object {
        /**
         * A fixed pause that does not grow between attempts.
         */
        const val BACKOFF_MILLIS = 300L
        /**
         * Total attempts, counting the first, not the number of retries after it.
         */
        const val RETRY_LIMIT = 3
    }
}
