package com.yandex.passport.internal.ui.social.gimap

/** The backend could not sign in to the mailbox; it may hint the mail servers and the login type. */
class ImapException(message: String, val servers: ServerPair?, val loginType: LoginType?) : ExtAuthFailedException(message) {
    class Server(val host: String, val port: Int, val ssl: Boolean)

    class ServerPair(val imap: Server, val smtp: Server)
}
