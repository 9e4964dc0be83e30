package com.yandex.passport.internal.ui.social.gimap

/** The gimap sign-in's first step. */
object GimapScreen {
    /** What the step shows next: the password ([LOGIN]), or the server settings since signing in failed ([ERROR]). */
    enum class GimapScreenState { LOGIN, ERROR }
}

/** What a sign-in attempt learned for the next one. */
object GimapAuthState {
    /** The mailbox's servers, as the backend hinted them. */
    class Update(val hints: GimapServerHints)
}

/** The IMAP and SMTP servers the backend hints for a mailbox. */
open class GimapServerHints(val imap: Hint, val smtp: Hint) {
    open class Hint(val host: String, val port: Int, val ssl: Boolean)
}
