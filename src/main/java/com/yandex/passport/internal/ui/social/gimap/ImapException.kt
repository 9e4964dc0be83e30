package com.yandex.passport.internal.ui.social.gimap

/** The backend could not sign in to the mailbox; it may hint the mail servers and the login type. */
class ImapException(message: String, val servers: ServerPair?, val loginType: LoginType?) : ExtAuthFailedException(message) {
    class Server(host: String, port: Int, ssl: Boolean) : GimapServerHints.Hint(host, port, ssl)

    class ServerPair(imap: Server, smtp: Server) : GimapServerHints(imap, smtp)
}
