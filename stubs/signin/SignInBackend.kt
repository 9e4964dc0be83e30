// Stands in for the sign-in backend (a sign-in web service): a small stateful HTTP server on the loopback address.
package signin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Answers the requests BackendRequester builds (paths and form fields as it names them) with the JSON
 * AuthApiParser reads. It keeps accounts, tracks, x-tokens, client tokens and permission requests, and
 * checks passwords, one-time codes, captcha answers and SMS codes; any client id and secret will do.
 * The caller seeds accounts ([addAccount]), plays the user ([enterPassword], [confirmMagicLink],
 * [approveDeviceCode]), plays a device asking a device code ([newDeviceCode]) and reads what the backend
 * sends to users ([outbox]: SMS codes by phone number, magic-link secrets by login; [captcha]: the
 * text of a track's captcha picture, drawn at `captcha?track_id=`). Its sign-in page (`auth/session?track_id=`) gives a signed-in
 * track's session cookie. It plays the social networks too: their tokens ([socialToken]) and the
 * tasks and codes its social pages give ([socialTask], [socialCode]).
 */
class SignInBackend : AutoCloseable {
    private class Account(
        val uid: Long, var login: String, var password: String, var phone: String?,
        var firstName: String, var lastName: String, val totp: String?, var alias: Int,
    ) {
        var birthday: String? = null
        var gender: String? = null
        /** Changes with each change of the account: its user info's ETag. */
        var version = 1
        var chosenName: String? = null
        var upgradeRefused = false
        val displayName get() = chosenName ?: "$firstName $lastName".trim().ifEmpty { login }
    }

    private class Track(val id: String, var uid: Long? = null) {
        var login: String? = null
        var phone: String? = null
        /** Why the track is not signed in yet (null: nothing tried yet, or signed in). */
        var error: String? = null
        var signedIn = false
        var failures = 0
        var captcha: String? = null
        var smsCode: String? = null
        /** The phone number a code confirmed on the track. */
        var confirmed: String? = null
        var magicSecret: String? = null
    }

    private class Permissions(val uid: Long, val clientId: String, val scopes: List<String>, val responseType: String?)

    /** A mailbox on an outside mail service: its IMAP and SMTP servers as host:port; its login is its address. */
    private class Mailbox(val email: String, val password: String, val imap: String, val smtp: String, val provider: String)

    private class Reply(val code: Int, val body: String, val headers: Map<String, String> = emptyMap(), val bytes: ByteArray = body.toByteArray())

    private val accounts = mutableListOf<Account>()
    private val tracks = mutableMapOf<String, Track>()
    private val xTokens = mutableMapOf<String, Long>()
    private val clientTokens = mutableMapOf<String, Long>()
    private val requests = mutableMapOf<String, Permissions>()
    private val granted = mutableMapOf<String, MutableSet<String>>()
    private val linkages = mutableSetOf<Pair<Long, Long>>()
    private val sent = mutableMapOf<String, MutableList<String>>()
    /** Errors to answer, each with the path it is for (null: any). */
    private val failures = mutableListOf<Pair<String, String?>>()
    private val codes = mutableMapOf<String, Long>()
    private val sessions = mutableMapOf<String, Long>()
    /** Device codes, with the uid that approved each (null: not yet). */
    private val deviceCodes = mutableMapOf<String, Long?>()
    /** Application-binding tasks, with the code challenge each was made for. */
    private val bindTasks = mutableMapOf<String, String>()
    private val mailboxes = mutableMapOf<String, Mailbox>()
    /** Social profiles (network/name) with their accounts; the networks' tokens and the social pages' tasks, each with its account. */
    private val socialAccounts = mutableMapOf<String, Long>()
    private val socialTokens = mutableMapOf<String, Long>()
    private val socialTasks = mutableMapOf<String, Long>()
    /** The PKCE code challenge of each code a browser's social page gave. */
    private val challenges = mutableMapOf<String, String>()

    /** The experiments JSON served to apps (its shape: see ExperimentsFetcher). */
    @Volatile
    var experiments: String = """{"experiments": {}}"""

    /** The paths asked for, in order. */
    val paths: MutableList<String> = mutableListOf()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { serve(it) }
        start()
    }

    /** The base URL to give the app (the setting `passport.backend.url`). */
    val url: String = HttpUrl.Builder().scheme("http").host(server.address.address.hostAddress!!).port(server.address.port).build().toString()

    /**
     * A new account; returns its uid. A [totp] is the one-time password its second factor shows; an
     * [alias] type other than 1 (a full account) is one the backend asks to upgrade; one with an empty [password] signs in by magic link.
     */
    @Synchronized
    @JvmOverloads
    fun addAccount(
        login: String, password: String, phone: String? = null, firstName: String = "", lastName: String = "", totp: String? = null, alias: Int = 1,
    ): Long = newAccount(login, password, phone, firstName, lastName, totp, alias).uid

    /**
     * A mailbox [email] on an outside mail service: [provider] "other" for one reached over its own
     * IMAP and SMTP servers ([imap], [smtp]: host:port), or a service of its own sign-in. The backend
     * tells the service by the mail domain and signs in to the mailbox only with these servers.
     */
    @Synchronized
    @JvmOverloads
    fun addMailbox(email: String, password: String, imap: String, smtp: String, provider: String = "other") {
        mailboxes[email] = Mailbox(email, password, imap, smtp, provider)
    }

    /** A device code, as a device asks one to show its user. */
    @Synchronized
    fun newDeviceCode(): String = newToken("dc").also { deviceCodes[it] = null }

    /** A task that binds an application, made for its [codeChallenge]; the app finishes it with `account/bind_application`. */
    @Synchronized
    fun newBindTask(codeChallenge: String): String = newToken("task").also { bindTasks[it] = codeChallenge }

    /** The social network [provider]'s app gives its user [name]'s token, which signs in to that profile's account (made on the first). */
    @Synchronized
    fun socialToken(provider: String, name: String): String = newToken("st").also { socialTokens[it] = socialAccount(provider, name) }

    /** The user signs in at [provider] as [name] on the backend's social page (in the browser or a web view): the task it returns with. */
    @Synchronized
    fun socialTask(provider: String, name: String): String = newToken("task").also { socialTasks[it] = socialAccount(provider, name) }

    /** The same on the browser's social page opened with [codeChallenge]: the code it returns with, exchanged only with its verifier. */
    @Synchronized
    fun socialCode(provider: String, name: String, codeChallenge: String): String =
        newToken("code").also { codes[it] = socialAccount(provider, name); challenges[it] = codeChallenge }

    /** The user approves [deviceCode] for the account [uid] on another device. */
    @Synchronized
    fun approveDeviceCode(deviceCode: String, uid: Long) {
        check(deviceCode in deviceCodes) { "no device code $deviceCode" }
        deviceCodes[deviceCode] = uid
    }

    /** The user types [password] (and the captcha's text) on the sign-in page of [trackId]. */
    @Synchronized
    @JvmOverloads
    fun enterPassword(trackId: String, password: String, captchaAnswer: String? = null) {
        val track = tracks.getValue(trackId)
        val account = account(track.uid!!)
        track.error = when {
            track.captcha != null && captchaAnswer != track.captcha -> newCaptcha(track)
            password != account.password || password.isEmpty() -> if (++track.failures >= 2) newCaptcha(track) else "password.not_matched"
            account.totp != null -> TOTP_REQUIRED.also { track.captcha = null }
            else -> null.also { track.captcha = null; track.signedIn = true }
        }
    }

    /**
     * The user opens the magic link last sent for [trackId] (or to the address [trackId]): true if it was still
     * valid. An address of no account gets a lite account (alias 5) then, with nothing but its login.
     */
    @Synchronized
    fun confirmMagicLink(trackId: String): Boolean = (tracks[trackId] ?: tracks.values.find { it.magicSecret == sent[trackId]?.last() })
        ?.takeIf { it.magicSecret != null }
        ?.let { it.uid = it.uid ?: newAccount(it.login!!, "", null, "", "", null, 5).uid; it.signedIn = true; it.magicSecret = null; true } ?: false

    /** What was sent to [address] (a phone number: SMS codes; a login: magic-link secrets), oldest first. */
    @Synchronized
    fun outbox(address: String): List<String> = sent[address].orEmpty().toList()

    /** The text of the captcha picture [trackId] (by default the newest track that asks one) asks to solve, if it asks. */
    @Synchronized
    @JvmOverloads
    fun captcha(trackId: String? = null): String? = (if (trackId == null) tracks.values.lastOrNull { it.captcha != null } else tracks[trackId])?.captcha

    /** The next [times] requests (to [path], if given) fail with the error [code]. */
    @Synchronized
    fun failNext(code: String, times: Int, path: String? = null) = repeat(times) { failures += code to path }

    /**
     * The user signs in with [login] and [password] on the web sign-in page: the page's track, which
     * its sign-in page (`auth/session`) then signs in; null if the login or password is refused.
     */
    @Synchronized
    fun signInOnPage(login: String, password: String): String? {
        val track = newTrack(accounts.find { it.login == login }?.uid ?: return null)
        enterPassword(track.id, password)
        return track.id.takeIf { track.signedIn }
    }

    /** The user completes the account [login] on its upgrade page (a full account from then on), and is signed in on it: the page's track, as [signInOnPage]. */
    @Synchronized
    fun upgradeOnPage(login: String, password: String): String? =
        signInOnPage(login, password)?.also { account(tracks.getValue(it).uid!!).run { alias = 1; version++ } }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) = exchange.use {
        val form = form(it.requestURI.rawQuery) + form(it.requestBody.readBytes().decodeToString())
        val token = it.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")
        val reply = handle(it.requestURI.path.removePrefix("/"), form, token, it.requestHeaders.getFirst("If-None-Match"))
        val bytes = reply.bytes
        reply.headers.forEach { (name, value) -> it.responseHeaders.add(name, value) }
        if ("Content-Type" !in reply.headers) it.responseHeaders.add("Content-Type", "application/json")
        it.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) it.responseBody.write(bytes)
    }

    @Synchronized
    private fun handle(path: String, f: Map<String, String>, token: String?, ifNoneMatch: String?): Reply {
        paths += path
        failures.firstOrNull { it.second == null || it.second == path }?.let { failures.remove(it); return error(it.first) }
        val me = token?.let(xTokens::get)?.let(::account)
        val track = tracks[f["track_id"]]
        if (me == null && token != null && path != "token/jwt") {
            return when (path) {
                "token/client" -> reply(json("error" to "invalid_grant"))
                "token/login_sdk" -> error("invalid_grant")
                else -> error("oauth_token.invalid")
            }
        }
        if (track == null && "track_id" in f && path != "auth/start") return error("track.not_found")
        return when (path) {
            "experiments" -> Reply(200, experiments)
            "track/create" -> ok("id" to newTrack().id)
            "track/with_uid" -> ok("track_id" to newTrack(me!!.uid).id)
            "track/status", "track/state" -> trackResult(track!!)
            "auth/start" -> start(f, track)
            "auth/otp" -> otp(track!!, f["otp"].orEmpty())
            "captcha" -> captchaPicture(track!!)
            "auth/password" -> if (track!!.uid == null) error("account.not_found") else {
                enterPassword(track.id, f["password"].orEmpty(), f["captcha_answer"])
                trackResult(track)
            }
            "phone/confirm/submit" -> if (!isPhoneNumber(f.getValue("number"))) error(NUMBER_INVALID) else newCode(6).let { code ->
                val number = f.getValue("number")
                track!!.phone = number; track.smsCode = code; send(number, code)
                ok("track_id" to track.id, "deny_resend_until" to 30, "number" to json("international" to number), "code_length" to code.length)
            }
            "validation/login" -> f["login"].orEmpty().let { login ->
                when {
                    login.isEmpty() -> error("login.empty")
                    !login.matches(Regex("[A-Za-z][A-Za-z0-9.-]*")) -> error("login.prohibitedsymbols")
                    accounts.any { it.login == login } -> error("login.not_available")
                    else -> ok()
                }
            }
            "phone/confirm/commit" -> if (track!!.smsCode == null || f["code"] != track.smsCode) error("code.invalid") else {
                track.smsCode = null
                track.confirmed = track.phone
                // The phone is confirmed: the account it belongs to (if the track is one's) signs in.
                if (track.uid != null) track.signedIn = true
                ok()
            }
            "auth/mailish" -> accounts.find { it.login == f["email"] && it.password == f["password"] }
                ?.let { reply(json("status" to json("status" to 1), "xtoken" to newXToken(it.uid))) }
                ?: mailboxes[f["email"]]?.let { mailFailure("imap.connect_failed", it) }
                ?: reply(json("status" to json("status" to 0, "phrase" to "password.not_matched", "trace" to path)))
            "auth/imap" -> imap(f)
            "mail/provider" -> f.getValue("email").substringAfter('@').let { domain ->
                ok("provider" to (mailboxes.values.find { it.email.substringAfter('@') == domain }?.provider ?: "other"))
            }
            "register/password" -> if ("password" !in f) registerByPhone(track!!, f, 5) else register(track!!, track.login, f["password"], f)
            "register/phonish" -> registerByPhone(track!!, f, 10)
            "register/login" -> register(track!!, f["login"], f["password"], f)
            "register/social" -> signIn(track!!, newAccount("", UUID.randomUUID().toString(), track.confirmed, f["firstname"].orEmpty(), f["lastname"].orEmpty(), null, 6))
            "register/social/finish", "register/social/finish_login", "register/social/finish_name", "register/social/finish_password" -> when {
                me == null || track!!.uid != me.uid -> error("track.invalid")
                f["login"]?.matches(Regex("[A-Za-z][A-Za-z0-9.-]*")) == false -> error("login.prohibitedsymbols")
                accounts.any { it.login == f["login"] && it !== me } -> error("login.not_available")
                f["password"].isNullOrEmpty() -> error("password.empty")
                else -> {
                    f["login"]?.let { me.login = it }; me.password = f.getValue("password"); rename(me, f.filterValues(String::isNotEmpty))
                    track.confirmed?.let { me.phone = it }
                    // Complete once it has a login to sign in with.
                    if (me.login.isNotEmpty()) me.alias = 1
                    ok()
                }
            }
            // only the account whose phone number the track confirmed signs in so (its instant flow)
            "register/uid" -> suggested(track!!, f).find { "${it.uid}" == f["uid"] }?.let {
                if (!isInstant(track, it)) error("phone.not_confirmed") else { rename(it, f); signIn(track, it) }
            } ?: error("account.not_found")
            "register/suggestions" -> ok("accounts" to suggested(track!!, f).map { suggestion(track, it) }, "allowed_registration_flows" to listOf("portal", "neo_phonish"))
            "token/client" -> newToken("ct").let { clientTokens[it] = me!!.uid; reply(json("access_token" to it, "token_type" to "bearer", "uid" to me.uid)) }
            "token/revoke" -> if (xTokens.remove(f["token"]) != null || clientTokens.remove(f["token"]) != null) ok() else Reply(400, error("token.invalid").body)
            "token/jwt" -> (token?.let { clientTokens[it] ?: xTokens[it] })?.let(::account)
                ?.let { Reply(200, jwt(json("uid" to it.uid, "login" to it.login, "iat" to System.currentTimeMillis() / 1000))) } ?: Reply(401, "unauthorized")
            "token/anonymized" -> ok("jwt" to jwt(json("sub" to "${me!!.uid}/${f["client_id"]}".hashCode(), "aud" to f["client_id"], "redirect_uri" to f["redirect_uri"])), "expires_in" to 3600)
            "token/permissions" -> permissions(me!!, f)
            "token/login_sdk" -> loginSdk(me!!, requests[f["request_id"]])
            "account/linkage" -> xTokens[f["child_token"]]?.let { linkages += me!!.uid to it; ok() } ?: error("child_token.invalid")
            "account/bind_application" -> when {
                me == null -> error("oauth_token.invalid")
                f["task_id"] !in bindTasks -> error("task.not_found")
                bindTasks[f["task_id"]] != f["code_challenge"] -> error("code_challenge.invalid")
                else -> { bindTasks.remove(f["task_id"]); ok() }
            }
            "account/userinfo", "account/userinfo/all" -> "\"${me!!.uid}.${me.version}\"".let { eTag ->
                when {
                    eTag == ifNoneMatch -> Reply(304, "")
                    path == "account/userinfo" -> Reply(200, userInfo(me).toString(), mapOf("ETag" to eTag))
                    else -> ok("user_info" to userInfo(me), "etag" to eTag, "upgrade_status" to upgradeStatus(me), "additional_info" to json("children" to children(me)))
                }
            }
            "account/upgrade_status" -> ok("upgrade_status" to upgradeStatus(me!!))
            "account/upgrade/refuse" -> { me!!.upgradeRefused = true; me.version++; ok() }
            "account/children" -> ok("children" to children(me!!))
            "auth/x_token" -> newTrack(me!!.uid).let { it.signedIn = true; ok("track_id" to it.id, "host" to URI(url).authority) }
            "auth/session" -> if (!track!!.signedIn) error("track.not_signed_in") else newToken("sid").let {
                sessions[it] = track.uid!!; Reply(200, "", mapOf("Set-Cookie" to "Session_id=$it"))
            }
            "auth/cookie" -> exchange(sessions[f["cookie"]?.substringAfter("Session_id=")])
            // the app sends a social code's verifier as its client_id
            "auth/code" -> exchange(codes.remove(f["code"])?.takeIf { challenges.remove(f["code"])?.equals(sha256(f["client_id"].orEmpty())) != false })
            "auth/social_token" -> xToken(socialTokens[f["social_token"]], path)
            "auth/social_task" -> xToken(socialTasks.remove(f["task_id"]), path)
            "social/native" -> socialTokens[f["social_token"]]?.let { uid ->
                newToken("sid").let { sessions[it] = uid; Reply(302, "", mapOf("Set-Cookie" to "Session_id=$it", "Location" to "${f["retpath"]}?uid=$uid")) }
            } ?: error("social_token.invalid")
            "auth/device_code" -> f.getValue("device_code").let { code ->
                if (code in deviceCodes && deviceCodes[code] == null) error("authorization_pending") else exchange(deviceCodes.remove(code))
            }
            "account/profile" -> ok("account" to profile(me!!, f["display_names"] == "true"))
            "account/profile/update" -> if (track!!.uid != me!!.uid) error("track.invalid") else {
                rename(me, f); f["display_name"]?.let { me.chosenName = it }
                f["birthday"]?.let { me.birthday = it }; f["gender"]?.let { me.gender = it }; ok()
            }
            "phone/bind/submit" -> if (!isPhoneNumber(f.getValue("number"))) error(NUMBER_INVALID) else newCode(6).let { code ->
                // the number as typed (spaces, dashes) in its international form
                val number = "+" + f.getValue("number").filter(Char::isDigit)
                track!!.uid = me!!.uid; track.phone = number; track.smsCode = code; send(number, code)
                ok("track_id" to track.id, "deny_resend_until" to 30, "number" to json("international" to number), "code_length" to code.length)
            }
            "phone/bind/commit" -> if (track!!.uid == me!!.uid && track.smsCode != null && f["code"] == track.smsCode) {
                me.phone = track.phone; me.version++; track.smsCode = null; ok()
            } else error("code.invalid")
            "magic_link/send" -> when {
                track!!.uid == null && track.login.isNullOrEmpty() -> error("account.not_found")
                track.signedIn -> error("action.not_required")
                else -> newToken("ml").let { track.magicSecret = it; send(track.uid?.let(::account)?.login ?: track.login!!, it); ok("poll_interval" to 5, "expires_in" to 600) }
            }
            "magic_link/status" -> ok("magic_link_confirmed" to track!!.signedIn, "lite_data_necessity" to track.uid?.takeIf { track.signedIn }?.let(::account)?.let(::liteData))
            "register/lite" -> when {
                !track!!.signedIn || account(track.uid!!).alias != 5 -> error("track.invalid_state")
                f["phone_number"] != null && (f["phone_number"] != track.phone || track.smsCode != null) -> error("phone.not_confirmed")
                else -> account(track.uid!!).let { a -> f["phone_number"]?.let { a.phone = it }; f["password"]?.let { a.password = it }; rename(a, f); signIn(track, a) }
            }
            "magic_link/commit" -> when {
                track!!.signedIn -> error("account.auth_passed")
                track.uid != me!!.uid || track.magicSecret == null || f["secret"] != track.magicSecret -> error("magic_link.invalid")
                else -> { track.signedIn = true; track.magicSecret = null; ok() }
            }
            "magic_link/invalidate" -> if (track!!.uid != me!!.uid) error("track.invalid") else { track.magicSecret = null; ok() }
            else -> Reply(404, error("path.unknown").body)
        }
    }

    private fun start(f: Map<String, String>, previous: Track?): Reply {
        val identifier = f.getValue("identifier")
        val isPhone = f["is_phone"] == "true"
        val account = accounts.find { if (isPhone) it.phone == identifier else it.login == identifier && it.login.isNotEmpty() }
        val register = account == null || f["force_register"] == "true"
        val track = (previous ?: newTrack()).apply { uid = account?.uid; if (isPhone) phone = identifier else login = identifier }
        return ok(
            "track_id" to track.id, "can_authorize" to !register, "can_register" to register,
            "primary_alias_type" to account?.alias, "masked_login" to account?.login?.let(::mask),
            "auth_methods" to account?.let { listOfNotNull("password".takeIf { _ -> it.password.isNotEmpty() }, "otp".takeIf { _ -> it.totp != null }, "magic_link") },
            "magic_link_email" to account?.login, "phone_number" to track.phone?.let { json("international" to it) },
            "secure_phone_number" to account?.phone?.let { json("masked_international" to mask(it)) },
            "errors" to if (account == null) listOf("account.not_found") else null,
        )
    }

    private fun otp(track: Track, otp: String): Reply {
        if (track.error != TOTP_REQUIRED) return error("track.invalid_state")
        return when (otp) {
            "" -> error("otp.empty")
            account(track.uid!!).totp -> signIn(track, account(track.uid!!))
            else -> error("rfc_otp.invalid")
        }
    }

    private fun register(track: Track, login: String?, password: String?, f: Map<String, String>): Reply = when {
        login.isNullOrEmpty() -> error("login.empty")
        password.isNullOrEmpty() -> error("password.empty")
        accounts.any { it.login == login } -> error("login.not_available")
        else -> signIn(track, newAccount(login, password, track.confirmed, f["firstname"].orEmpty(), f["lastname"].orEmpty(), null, 1))
    }

    /** The account without a login (phonish: [alias] 10; neo-phonish: 5) of the phone number confirmed on [track], made if it has none. */
    private fun registerByPhone(track: Track, f: Map<String, String>, alias: Int): Reply {
        val phone = track.confirmed ?: return error("phone.not_confirmed")
        return signIn(track, accounts.find { it.alias == alias && it.phone == phone }
            ?: newAccount("${if (alias == 10) "phne" else "nphne"}-${newCode(8)}", newToken("pw"), phone, f["firstname"].orEmpty(), f["lastname"].orEmpty(), null, alias))
    }

    /** Signs in to a mailbox with the IMAP and SMTP settings given, if they are its own; its account is made on the first. */
    private fun imap(f: Map<String, String>): Reply {
        val box = mailboxes[f["email"]] ?: return reply(json("status" to json("status" to 0, "phrase" to "imap.connect_failed", "trace" to "imap")))
        for (server in listOf("imap", "smtp")) {
            val error = when {
                "${f["${server}_host"]}:${f["${server}_port"]}" != (if (server == "imap") box.imap else box.smtp) -> "$server.connect_failed"
                f["${server}_login"] != box.email || f["${server}_password"] != box.password -> "$server.login_failed"
                else -> continue
            }
            return mailFailure(error, box)
        }
        val account = accounts.find { it.login == box.email } ?: newAccount(box.email, box.password, null, "", "", null, 12)
        return reply(json("status" to json("status" to 1), "xtoken" to newXToken(account.uid)))
    }

    /** A mail-service style sign-in answer: the x-token of [uid], or refused. */
    private fun xToken(uid: Long?, path: String) = reply(
        if (uid == null) json("status" to json("status" to 0, "phrase" to "$path.invalid", "trace" to path))
        else json("status" to json("status" to 1), "xtoken" to newXToken(uid))
    )

    private fun socialAccount(provider: String, name: String) =
        socialAccounts.getOrPut("$provider/$name") { newAccount(name, newToken("pw"), null, name, "", null, if (provider == "mailru") 12 else 6).uid }

    /** Signing in to [box] failed ([phrase]): with the servers its mail domain usually has, and its service. */
    private fun mailFailure(phrase: String, box: Mailbox): Reply {
        val domain = box.email.substringAfter('@')
        val hint = json("imap_server" to json("host" to "imap.$domain", "port" to 993, "ssl" to true), "smtp_server" to json("host" to "smtp.$domain", "port" to 465, "ssl" to true))
        return reply(json("status" to json("status" to 0, "phrase" to phrase, "trace" to "imap"), "hint" to hint, "provider" to box.provider))
    }

    private fun permissions(me: Account, f: Map<String, String>): Reply {
        val scopes = f["scopes"].orEmpty().split(' ').filter { it.isNotEmpty() }
        val had = granted["${me.uid}/${f["client_id"]}"].orEmpty()
        val id = newToken("rq").also { requests[it] = Permissions(me.uid, f.getValue("client_id"), scopes, f["response_type"]) }
        return ok(
            "request_id" to id, "require_user_confirm" to !had.containsAll(scopes),
            "client" to json("title" to f["client_id"], "scopes" to scopes(scopes)),
            "already_granted_scopes" to scopes(scopes.filter { it in had }), "requested_scopes" to scopes(scopes.filter { it !in had }),
        )
    }

    private fun loginSdk(me: Account, request: Permissions?): Reply {
        if (request == null || request.uid != me.uid) return error("request.not_found")
        granted.getOrPut("${me.uid}/${request.clientId}") { mutableSetOf() } += request.scopes
        if (request.responseType == "code") return reply(json("code" to newToken("code").also { codes[it] = me.uid }))
        return newToken("ct").let { clientTokens[it] = me.uid; reply(json("access_token" to it, "token_type" to "bearer", "expires_in" to 3600, "uid" to me.uid)) }
    }

    /** Signs in the account of a code, cookie or device code that [uid] was found for; else the grant is refused. */
    private fun exchange(uid: Long?): Reply = uid?.let { signIn(newTrack(), account(it)) } ?: error("invalid_grant")

    private fun upgradeStatus(a: Account) = when {
        a.alias == 1 -> "NOT_NEEDED"
        a.upgradeRefused -> "SKIPPED"
        else -> "NEEDED"
    }

    private fun children(a: Account) = linkages.filter { it.first == a.uid }.map { it.second }

    private fun trackResult(track: Track): Reply = when {
        track.signedIn -> signIn(track, account(track.uid!!))
        else -> reply(json(
            "status" to "error", "errors" to listOf(track.error ?: "track.not_signed_in"), "state" to "rfc_totp".takeIf { track.error == TOTP_REQUIRED },
            "captcha_image_url" to track.captcha?.let { "${url}captcha?track_id=${track.id}" },
        ))
    }

    /** The picture of the track's captcha: its text, drawn. */
    private fun captchaPicture(track: Track): Reply {
        val text = track.captcha ?: return error("captcha.not_required")
        val image = BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.WHITE; fillRect(0, 0, 120, 40); color = Color.BLACK; drawString(text, 30, 25); dispose() }
        return Reply(200, "", mapOf("Content-Type" to "image/png"), ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    private fun signIn(track: Track, account: Account): Reply {
        track.uid = account.uid
        track.signedIn = true
        track.error = null
        return reply(userInfo(account).put("x_token", newXToken(account.uid)))
    }

    private fun userInfo(a: Account) = json(
        "status" to "ok", "uid" to a.uid, "login" to a.login, "display_name" to a.displayName, "firstname" to a.firstName,
        "lastname" to a.lastName, "primary_alias_type" to a.alias, "phone" to a.phone, "social_provider" to mailboxes[a.login]?.provider,
    )

    private fun profile(a: Account, withDisplayNames: Boolean) = json(
        "display_name" to json("name" to a.displayName),
        "person" to json("firstname" to a.firstName, "lastname" to a.lastName, "birthday" to a.birthday, "gender" to a.gender),
        "display_names" to if (withDisplayNames) json("name" to "${a.firstName} ${a.lastName}".trim(), "login" to a.login) else null,
    )

    /** Accounts with the track's phone number, or with the names given. */
    private fun suggested(track: Track, f: Map<String, String>) = accounts.filter {
        it.phone != null && it.phone == track.phone || it.firstName == f["firstname"] && it.lastName == f["lastname"]
    }

    /** Whether [a] may sign in on [track] at once: the track confirmed its phone number. */
    private fun isInstant(track: Track, a: Account) = a.phone != null && a.phone == track.confirmed

    private fun suggestion(track: Track, a: Account) = json(
        "uid" to "${a.uid}", "login" to a.login, "avatar_url" to "${url}avatar/${a.uid}", "display_name" to json("name" to a.displayName),
        "phone_number" to a.phone?.let { json("masked_international" to mask(it)) }, "primary_alias_type" to a.alias,
        "allowed_auth_flows" to listOfNotNull("full", "instant".takeIf { isInstant(track, a) }),
    )

    /** Scope ids grouped by what precedes their colon, each with its id as its title. */
    private fun scopes(ids: List<String>) = JSONObject().apply {
        ids.groupBy { it.substringBefore(':') }.forEach { (group, scopes) -> put(group, json(*scopes.map { it to json("title" to it) }.toTypedArray())) }
    }

    /** What a lite account [a] lacks of its phone number, name and password, each optional to give (null: nothing, or not lite). */
    private fun liteData(a: Account) = mapOf("phone" to a.phone, "name" to a.firstName.ifEmpty { null }, "password" to a.password.ifEmpty { null })
        .filterValues { it == null }.keys.takeIf { a.alias == 5 && it.isNotEmpty() }?.let { json(*it.map { key -> key to "optional" }.toTypedArray()) }

    private fun rename(a: Account, f: Map<String, String>) {
        f["firstname"]?.let { a.firstName = it }
        f["lastname"]?.let { a.lastName = it }
        a.version++
    }

    private fun newAccount(login: String, password: String, phone: String?, firstName: String, lastName: String, totp: String?, alias: Int) =
        Account(1000L + accounts.size + 1, login, password, phone, firstName, lastName, totp, alias).also { accounts += it }

    private fun account(uid: Long) = accounts.first { it.uid == uid }

    private fun newTrack(uid: Long? = null) = Track(newToken("tr"), uid).also { tracks[it.id] = it }

    private fun newXToken(uid: Long) = newToken("xt").also { xTokens[it] = uid }

    private fun newCaptcha(track: Track) = CAPTCHA_REQUIRED.also { track.captcha = newCode(5) }

    private fun send(address: String, text: String) {
        sent.getOrPut(address) { mutableListOf() } += text
    }

    private companion object {
        const val TOTP_REQUIRED = "rfc_totp.required"
        const val CAPTCHA_REQUIRED = "captcha.required"
        const val NUMBER_INVALID = "number.invalid"

        fun newToken(kind: String) = "$kind.${UUID.randomUUID()}"

        fun sha256(s: String): String = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))

        fun newCode(length: Int) = (1..length).joinToString("") { "${Random.nextInt(10)}" }

        /** Whether [number] may be a phone number: its digits (spaces, dashes and a plus aside), 7 at least, as the shortest international numbers have. */
        fun isPhoneNumber(number: String) = number.count(Char::isDigit) >= 7

        fun mask(s: String) = s.mapIndexed { i, c -> if (i == 0 || i == s.lastIndex) c else '*' }.joinToString("")

        fun form(encoded: String?): Map<String, String> = encoded.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        /** A JSON object of the pairs that have a value. */
        fun json(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
            for ((name, value) in pairs) if (value != null) put(name, if (value is List<*>) JSONArray(value) else value)
        }

        fun reply(json: JSONObject) = Reply(200, json.toString())

        fun ok(vararg pairs: Pair<String, Any?>) = reply(json("status" to "ok", *pairs))

        fun error(code: String) = reply(json("status" to "error", "errors" to listOf(code)))

        fun jwt(payload: JSONObject) = listOf(json("alg" to "none", "typ" to "JWT"), payload)
            .joinToString(".", postfix = ".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toString().toByteArray()) }
    }
}
