// Stands in for the device's credential store behind smart lock (a sign-in service): it holds what a caller saved.
package smartlock

/**
 * The sign-in credentials saved on the device: none until a caller [save]s some. The sign-in host
 * asks for the one to offer ([credential]): the last saved.
 */
object CredentialStore {
    class Credential(val login: String, val password: String?, val avatarUrl: String?)

    private val saved = mutableListOf<Credential>()

    @Synchronized
    fun save(login: String, password: String? = null, avatarUrl: String? = null) {
        saved.removeAll { it.login == login }
        saved += Credential(login, password, avatarUrl)
    }

    @Synchronized
    fun credential(): Credential? = saved.lastOrNull()

    @Synchronized
    fun clear() = saved.clear()
}
