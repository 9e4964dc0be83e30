/*
 * Calls the process's BackendClient against the backend from WithSignInBackend, covering
 * authorization start, track status, several registration flows, profile and user info, and the
 * retry of failed requests. Backend errors surface as NetworkException whose message is the
 * backend's error code, which the failure helper returns for comparison. Most flows chain through
 * a track id: startAuthorization or createTrack returns one, and the later calls of the flow pass
 * it on.
 */
package com.yandex.passport.internal.network.client

import com.yandex.passport.api.AccountType
import com.yandex.passport.api.Gender
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.network.AuthApiParser
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.response.AccountSuggestResult.AuthFlow
import com.yandex.passport.internal.network.response.AccountSuggestResult.SuggestionType
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.ui.domik.MailingSubscription
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend

/** The app's own BackendClient (made at its start) against the sign-in backend stand-in, parsed by AuthApiParser. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest : WithSignInBackend() {
    private val client get() = getPassportProcessGlobalComponent().backendClient
    /**
     * The one mailing-subscription value passed to every registration in this class.
     */
    private val mailing = MailingSubscription.NOT_SHOWN

    /**
     * Only the identifier and the phone flag vary; every other argument is fixed to false, null or
     * the "en" language.
     */
    private fun start(identifier: String, isPhone: Boolean = false) =
        client.startAuthorization(identifier, false, isPhone, null, "en", null, null, null)

    /**
     * Reads the login out of the JSON body of the user info a BackendResponse carries.
     */
    private fun login(response: BackendResponse) = JSONObject(response.userInfo.body).getString("login")

    /**
     * assertThrows returns the caught exception, so this gives its message, the backend error
     * code, or fails the test when nothing is thrown.
     */
    private fun failure(call: () -> Unit) = assertThrows(NetworkException::class.java, call).message

    @Test
    fun tracksAndAuthorizationStart() {
        backend.addAccount("ann", "pw", phone = "+15550001", totp = "424242")
        val byLogin = start("ann")
        assertTrue(byLogin.canAuthorize && !byLogin.canRegister)
        // For a login set up with a phone and a totp, the backend offers password, OTP and magic
        // link, in that order.
        assertEquals(listOf(AuthMethod.PASSWORD, AuthMethod.OTP, AuthMethod.MAGIC_LINK), byLogin.authMethods)
        assertEquals(AuthTrackType.PORTAL, byLogin.accountType)
        val byPhone = start("+15550001", isPhone = true)
        assertEquals("+15550001", byPhone.phoneNumber)
        val unknown = start("nobody")
        // An unknown identifier can only be registered, reports account.not_found and carries no
        // account type.
        assertTrue(unknown.canRegister && !unknown.canAuthorize)
        assertEquals(listOf("account.not_found"), unknown.errors)
        assertNull(unknown.accountType)

        val track = client.createTrack("authorize", null)
        // A freshly created authorize track has no one signed in yet, so asking its status fails
        // with track.not_signed_in.
        assertEquals("track.not_signed_in", failure { client.getTrackStatus(track, "app") })
        assertEquals("track.not_found", failure { client.getTrackState("no-such-track", "app") })
    }

    @Test
    fun registration() {
        // registerWithPassword returns a nullable response, hence !!; a second registration of the
        // same login on a new track fails with login.not_available.
        assertEquals("newbie", login(client.registerWithPassword(start("newbie").trackId, "app", "New", "Bie", "pw", mailing)!!))
        assertEquals("login.not_available", failure { client.registerWithPassword(start("newbie").trackId, "app", null, null, "pw", mailing) })
        // The same duplicate rule holds for registerWithLogin, each attempt on its own fresh
        // register track.
        assertEquals("dana", login(client.registerWithLogin(client.createTrack("register", null), "dana", "pw", "Dana", "D", "app", mailing)))
        assertEquals("login.not_available", failure { client.registerWithLogin(client.createTrack("register", null), "dana", "pw", "D", "D", "app", mailing) })

        val socialTrack = client.createTrack("register", null)
        val social = client.completeSocialRegistration(socialTrack, "Sam", "Social", "app", mailing)
        // Completing a social registration yields an account of type SOCIAL.
        assertEquals(AccountType.SOCIAL, AccountType.fromUserInfo(social.userInfo))
        // A hand-built 200 response with status ok and an empty error list; nothing is asserted,
        // so the test only needs the parser not to throw on it.
        AuthApiParser.parseSocialRegistrationFinishResponse(Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body("""{"status": "ok", "errors": []}""".toResponseBody()).build())
        client.finishSocialRegistrationWithLogin(social.masterToken, socialTrack, "en", "sam", "pw", "Sam", "Social")
        // Finishing the social registration with a login and password makes the account reachable
        // by mailish login, and its type is now PORTAL.
        assertEquals(AccountType.PORTAL, AccountType.fromUserInfo(client.getUserInfo(client.loginByMailish("sam", "pw"))))

        backend.addAccount("eve", "pw", phone = "+15550002", firstName = "Eve", lastName = "Stone")
        val phoneTrack = start("+15550002", isPhone = true).trackId
        client.requestSmsCode(phoneTrack, "+15550002", "en")
        // The SMS code is the last message the backend sent to that phone; confirming it marks the
        // phone on the track as confirmed.
        client.confirmSmsCode(phoneTrack, backend.outbox("+15550002").last())
        val suggestions = client.getAccountSuggestions(phoneTrack, "Else", "Nobody")
        // The names given to getAccountSuggestions differ from eve's, yet eve is the one
        // suggestion, with FULL and INSTANT flows and PORTAL and NEO_PHONISH types.
        assertEquals(listOf("eve"), suggestions.accounts.map { it.login })
        assertEquals(listOf(AuthFlow.FULL, AuthFlow.INSTANT), suggestions.accounts.single().authFlows)
        assertEquals(listOf(SuggestionType.PORTAL, SuggestionType.NEO_PHONISH), suggestions.types)
        val eve = client.createAccountForUid(suggestions.accounts.single().uid, phoneTrack, "Eva", "Stone", "app")
        // Creating the account for the suggested uid with first name "Eva" changes the display
        // name from "Eve Stone" to "Eva Stone".
        assertEquals("Eva Stone", JSONObject(eve.userInfo.body).getString("display_name"))
    }

    @Test
    fun personProfileAndUserInfo() {
        backend.addAccount("ida", "pw", firstName = "Ida", lastName = "Lake")
        val token = client.loginByMailish("ida", "pw")
        val profile = client.getPersonProfile(token, true, false)
        // With the second argument true the profile includes the display names list ["name",
        // "login"]; with it false later, displayNames is null, which is why the comparison after
        // the update copies it to null.
        assertEquals(PersonProfile("Ida Lake", "Ida", "Lake", null, null, listOf("name", "login")), profile)
        val info = client.getUserInfo(token)
        // Asking by the current eTag returns null while the user info has not changed.
        assertNull(client.getUserInfoByETag(token, info.eTag))

        val changed = profile.copy(firstName = "Ina", birthday = "1990-01-02", gender = Gender.FEMALE)
        client.updatePersonProfile(client.getTrackWithUid(token), token, changed)
        assertEquals(changed.copy(displayNames = null), client.getPersonProfile(token, false, false))
        // After the profile update the eTag differs, so the same call now returns fresh user info.
        assertNotEquals(info.eTag, client.getUserInfoByETag(token, info.eTag)!!.eTag)
        // An unknown master token fails as CommonException, not as a value.
        assertThrows(CommonException::class.java) { client.getUserInfo(MasterToken("xt.unknown")) }
    }

    @Test
    fun retryableErrorsAreAskedAgainUpToTheLimit() {
        backend.failNext("backend.failed", 2)
        backend.paths.clear()
        client.createTrack("authorize", null)
        // Two retryable failures then a success: three requests in all for one call.
        assertEquals(3, backend.paths.size)
        backend.failNext("backend.failed", 3)
        assertEquals("backend.failed", failure { client.createTrack("authorize", null) })
        // Three failures in a row exhaust the attempts: the call throws backend.failed after three
        // more requests, six in total.
        assertEquals(6, backend.paths.size)
        backend.failNext("track.type_invalid", 1)
        assertEquals("track.type_invalid", failure { client.createTrack("authorize", null) })
        // track.type_invalid is not retried: one request only, bringing the total to seven.
        assertEquals(7, backend.paths.size)
    }
}
