package signin

/** Starts the sign-in backend stand-in and points the app at it, as the run command does; call it before the app starts. */
fun startBackend(): SignInBackend = SignInBackend().also { System.setProperty("passport.backend.url", it.url) }
