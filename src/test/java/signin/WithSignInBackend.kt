package signin

import org.junit.AfterClass
import org.junit.BeforeClass
import screens.WithScreens

/** A test whose app reaches the sign-in backend stand-in, started and set before the app starts, as the run command does. */
abstract class WithSignInBackend : WithScreens() {
    companion object {
        lateinit var backend: SignInBackend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = SignInBackend().also { System.setProperty("passport.backend.url", it.url) }
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()
    }
}
