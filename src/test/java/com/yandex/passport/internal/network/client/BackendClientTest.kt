package com.yandex.passport.internal.network.client

import com.yandex.passport.api.AccountType
import com.yandex.passport.api.Gender
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.exception.CommonException
import com.yandex.passport.internal.credentials.ClientCredentials
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.entities.PersonProfile
import com.yandex.passport.internal.network.exception.LoginRequiredException
import com.yandex.passport.internal.network.exception.NetworkException
import com.yandex.passport.internal.network.exception.OtpInvalidException
import com.yandex.passport.internal.network.response.AccountSuggestResult.AuthFlow
import com.yandex.passport.internal.network.response.AccountSuggestResult.SuggestionType
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.AuthTrackType
import com.yandex.passport.internal.network.response.BackendResponse
import com.yandex.passport.internal.ui.domik.MailingSubscription
import com.yandex.passport.internal.ui.social.gimap.ImapException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend
import java.util.Base64

/** The app's own BackendClient (made at its start) against the sign-in backend stand-in, parsed by AuthApiParser. */
@RunWith(RobolectricTestRunner::class)
class BackendClientTest : WithSignInBackend() {
    private val client get() = getPassportProcessGlobalComponent().backendClient
    private val mailing = MailingSubscription.NOT_SHOWN

    private fun start(identifier: String, isPhone: Boolean = false) =
        client.startAuthorization(identifier, false, isPhone, null, "en", null, null, null)

    private fun login(response: BackendResponse) = JSONObject(response.userInfo.body).getString("login")

    private fun failure(call: () -> Unit) = assertThrows(NetworkException::class.java, call).message

    @Test
    fun tracksAndAuthorizationStart() {
        backend.addAccount("ann", "pw", phone = "+15550001", totp = "424242")
        val byLogin = start("ann")
        assertTrue(byLogin.canAuthorize && !byLogin.canRegister)
        assertEquals(listOf(AuthMethod.PASSWORD, AuthMethod.OTP, AuthMethod.MAGIC_LINK), byLogin.authMethods)
        assertEquals(AuthTrackType.PORTAL, byLogin.accountType)
        val byPhone = start("+15550001", isPhone = true)
        assertEquals("+15550001", byPhone.phoneNumber)
        val unknown = start("nobody")
        assertTrue(unknown.canRegister && !unknown.canAuthorize)
        assertEquals(listOf("account.not_found"), unknown.errors)
        assertNull(unknown.accountType)

        val track = client.createTrack("authorize", null)
        assertEquals("track.not_signed_in", failure { client.getTrackStatus(track, "app") })
        assertEquals("track.not_found", failure { client.getTrackState("no-such-track", "app") })
    }

    @Test
    fun passwordAndOneTimeCodeSignIn() {
        backend.addAccount("bob", "right")
        backend.addAccount("cid", "right", totp = "135790")
        val bob = start("bob").trackId
        backend.enterPassword(bob, "wrong")
        assertEquals("password.not_matched", failure { client.getTrackStatus(bob, "app") })
        backend.enterPassword(bob, "right")
        val signedIn = client.getTrackStatus(bob, "app")
        assertEquals(AccountType.PORTAL, AccountType.fromUserInfo(signedIn.userInfo))
        assertEquals("bob", JSONObject(client.getUserInfo(signedIn.masterToken).body).getString("login"))

        val cid = start("cid").trackId
        backend.enterPassword(cid, "right")
        assertThrows(LoginRequiredException::class.java) { client.getTrackState(cid, "app") }
        assertEquals("otp.empty", assertThrows(OtpInvalidException::class.java) { client.confirmTrackWithOtp(cid, "", null, "app") }.message)
        assertEquals("rfc_otp.invalid", assertThrows(OtpInvalidException::class.java) { client.confirmTrackWithOtp(cid, "000000", null, "app") }.message)
        assertEquals("cid", login(client.confirmTrackWithOtp(cid, "135790", null, "app")))

        assertThrows(ImapException::class.java) { client.loginByMailish("bob", "wrong") }
    }

    @Test
    fun registration() {
        assertEquals("newbie", login(client.registerWithPassword(start("newbie").trackId, "app", "New", "Bie", "pw", mailing)!!))
        assertEquals("login.not_available", failure { client.registerWithPassword(start("newbie").trackId, "app", null, null, "pw", mailing) })
        assertEquals("dana", login(client.registerWithLogin(client.createTrack("register", null), "dana", "pw", "Dana", "D", "app", mailing)))
        assertEquals("login.not_available", failure { client.registerWithLogin(client.createTrack("register", null), "dana", "pw", "D", "D", "app", mailing) })

        val socialTrack = client.createTrack("register", null)
        val social = client.completeSocialRegistration(socialTrack, "Sam", "Social", "app", mailing)
        assertEquals(AccountType.SOCIAL, AccountType.fromUserInfo(social.userInfo))
        client.finishSocialRegistrationWithLogin(social.masterToken, socialTrack, "en", "sam", "pw", "Sam", "Social")
        assertEquals(AccountType.PORTAL, AccountType.fromUserInfo(client.getUserInfo(client.loginByMailish("sam", "pw"))))

        backend.addAccount("eve", "pw", phone = "+15550002", firstName = "Eve", lastName = "Stone")
        val phoneTrack = start("+15550002", isPhone = true).trackId
        val suggestions = client.getAccountSuggestions(phoneTrack, "Else", "Nobody")
        assertEquals(listOf("eve"), suggestions.accounts.map { it.login })
        assertEquals(listOf(AuthFlow.FULL, AuthFlow.INSTANT), suggestions.accounts.single().authFlows)
        assertEquals(listOf(SuggestionType.PORTAL, SuggestionType.NEO_PHONISH), suggestions.types)
        val eve = client.createAccountForUid(suggestions.accounts.single().uid, phoneTrack, "Eva", "Stone", "app")
        assertEquals("Eva Stone", JSONObject(eve.userInfo.body).getString("display_name"))
    }

    @Test
    fun tokens() {
        backend.addAccount("fay", "pw")
        val token = client.loginByMailish("fay", "pw")
        val app = ClientCredentials("app", "secret")
        val clientToken = client.getClientToken(token, app, null, null)
        assertEquals("app", clientToken.clientId)
        val payload = String(Base64.getUrlDecoder().decode(client.getJwtToken(clientToken.value).value.split('.')[1]))
        assertEquals("fay", JSONObject(payload).getString("login"))
        assertThrows(CommonException::class.java) { client.getJwtToken("no-such-token") }
        assertEquals(3600L, client.getAnonymizedUserInfo(token, "app", "app://done").expiresIn)

        val asked = client.getExternalApplicationPermissions(token, "app", listOf("login:info", "login:email"), "en", "token", null, null, null)
        assertTrue(asked.requireUserConfirm)
        assertEquals(listOf("login:info", "login:email"), asked.requestedScopes.single().scopes.map { it.id })
        assertEquals("bearer", client.createLoginSdkToken(token, asked.requestId).tokenType)
        val again = client.getExternalApplicationPermissions(token, "app", listOf("login:info"), "en", "code", null, null, null)
        assertFalse(again.requireUserConfirm)
        assertEquals("login", again.alreadyGrantedScopes.single().id)
        assertNotNull(client.createLoginSdkToken(token, again.requestId).code)

        assertEquals(200, client.revokeToken(token))
        assertThrows(CommonException::class.java) { client.getClientToken(token, app, null, null) }
        assertEquals(400, client.revokeToken(token))
    }

    @Test
    fun bindPhone() {
        backend.addAccount("gus", "pw")
        val token = client.loginByMailish("gus", "pw")
        val track = client.createTrack("authorize", null)
        val sent = client.bindPhoneSubmit(token, "+15550003", "en", "US", track)
        assertEquals(listOf(track, "+15550003", 6), listOf(sent.trackId, sent.phoneNumber, sent.codeLength))
        assertEquals("code.invalid", failure { client.bindPhoneCommit(token, track, "wrong") })
        client.bindPhoneCommit(token, track, backend.outbox("+15550003").single())
        assertTrue(start("+15550003", isPhone = true).canAuthorize)
        assertThrows(CommonException::class.java) { client.bindPhoneSubmit(MasterToken("xt.unknown"), "+15550004", "en", "US", track) }
    }

    @Test
    fun bindApplication() {
        backend.addAccount("jon", "pw")
        val token = client.loginByMailish("jon", "pw")
        val task = backend.newBindTask("challenge")
        assertEquals("code_challenge.invalid", failure { client.bindApplicationFinish(task, "other", token) })
        assertTrue(client.bindApplicationFinish(task, "challenge", token))
        assertThrows(CommonException::class.java) { client.bindApplicationFinish(backend.newBindTask("c"), "c", MasterToken("xt.unknown")) }
    }

    @Test
    fun magicLink() {
        backend.addAccount("hal", "pw")
        val token = client.loginByMailish("hal", "pw")
        val track = start("hal").trackId
        client.sendMagicLink(track, "app://done")
        val invalidated = start("hal").trackId
        client.sendMagicLink(invalidated, "app://done")
        client.invalidateMultistepMagicLink(token, invalidated)
        assertEquals("magic_link.invalid", failure { client.commitMultistepMagicLink(token, invalidated, backend.outbox("hal").last()) })
        client.commitMultistepMagicLink(token, track, backend.outbox("hal").first())
        assertEquals("hal", login(client.getTrackStatus(track, "app")))
        assertFalse(client.sendMagicLink(track, "app://done").isRequired)
        client.commitMultistepMagicLink(token, track, "any")

        val opened = start("hal").trackId
        client.sendMagicLink(opened, "app://done")
        assertTrue(backend.confirmMagicLink(opened))
        assertEquals("hal", login(client.getTrackState(opened, "app")))
    }

    @Test
    fun personProfileAndUserInfo() {
        backend.addAccount("ida", "pw", firstName = "Ida", lastName = "Lake")
        val token = client.loginByMailish("ida", "pw")
        val profile = client.getPersonProfile(token, true, false)
        assertEquals(PersonProfile("Ida Lake", "Ida", "Lake", null, null, listOf("name", "login")), profile)
        val info = client.getUserInfo(token)
        assertNull(client.getUserInfoByETag(token, info.eTag))

        val changed = profile.copy(firstName = "Ina", birthday = "1990-01-02", gender = Gender.FEMALE)
        client.updatePersonProfile(client.getTrackWithUid(token), token, changed)
        assertEquals(changed.copy(displayNames = null), client.getPersonProfile(token, false, false))
        assertNotEquals(info.eTag, client.getUserInfoByETag(token, info.eTag)!!.eTag)
        assertThrows(CommonException::class.java) { client.getUserInfo(MasterToken("xt.unknown")) }
    }

    @Test
    fun retryableErrorsAreAskedAgainUpToTheLimit() {
        backend.failNext("backend.failed", 2)
        backend.paths.clear()
        client.createTrack("authorize", null)
        assertEquals(3, backend.paths.size)
        backend.failNext("backend.failed", 3)
        assertEquals("backend.failed", failure { client.createTrack("authorize", null) })
        assertEquals(6, backend.paths.size)
        backend.failNext("track.type_invalid", 1)
        assertEquals("track.type_invalid", failure { client.createTrack("authorize", null) })
        assertEquals(7, backend.paths.size)
    }
}
