package com.yandex.passport.api

/** How a web sign-in (the bouncer screen) ended. */
public sealed class BouncerResult {
    /** Signed in to [uid], with a [clientToken] of the app's client when one was fetched. */
    public data class Success(val uid: Uid, val clientToken: String?) : BouncerResult()

    public object Cancelled : BouncerResult()

    public data class Failure(val throwable: Throwable) : BouncerResult()

    /** The account may not sign in here. */
    public object Forbidden : BouncerResult()
}
