/*
 * Runs a logout after a challenge. LogoutBehaviour names what the logout does and round-trips
 * through a Bundle under one key. LogoutSession passes the challenge first and only then does the
 * behaviour's API calls on the IO dispatcher. LogoutComponentBuilder gathers uid and behaviour,
 * and its component's provider makes a new session from them on each get(). Both setters must run
 * before that get(), or reading a lateinit field throws.
 */
package com.yandex.passport.internal.ui.challenge.logout

import android.os.Bundle
import com.yandex.passport.api.PassportApi
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.ui.challenge.ChallengeActivityComponent
import com.yandex.passport.internal.ui.challenge.ChallengeConfig
import com.yandex.passport.internal.ui.challenge.ChallengeSession
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What logging out of an account does: drop the app's client token of it. */
enum class LogoutBehaviour {
    DROP_CLIENT_TOKEN;

    /**
     * Stores the constant's name, so fromBundle can restore it by valueOf.
     */
    fun toBundle() = Bundle().apply { putString(KEY, name) }

    companion object {
        private const val KEY = "passport-logout-behaviour"

        /**
         * Null when the key is absent; a stored string that matches no constant makes valueOf
         * throw IllegalArgumentException.
         */
        fun fromBundle(bundle: Bundle) = bundle.getString(KEY)?.let(::valueOf)
    }
}

internal typealias LogoutConfig = ChallengeConfig<LogoutActivity>

/** Logs out of [uid] as [behaviour] says once its user has passed the challenge; false if either failed. */
class LogoutSession(private val api: PassportApi, private val uid: Uid, private val behaviour: LogoutBehaviour) : ChallengeSession {
    // The && short-circuits, so a failed challenge returns false without touching the API.
    override suspend fun perform(challenge: suspend () -> Boolean) = challenge() && withContext(Dispatchers.IO) {
        // Any exception from getToken or dropToken becomes false here instead of propagating.
        runCatching {
            when (behaviour) {
                // The token is read first and its value then dropped; if getToken throws, nothing
                // is dropped.
                LogoutBehaviour.DROP_CLIENT_TOKEN -> api.dropToken(api.getToken(uid).value)
            }
        }.isSuccess
    }
}

internal class LogoutComponentBuilder(private val api: PassportApi) : LogoutComponent.LogoutComponentBuilder {
    /**
     * build() does not read this field, but the provider's lambda does, so it must be set before a
     * session is requested.
     */
    private lateinit var uid: Uid
    private lateinit var behaviour: LogoutBehaviour

    override fun uid(uid: Uid) = apply { this.uid = uid }

    override fun behaviour(behaviour: LogoutBehaviour) = apply { this.behaviour = behaviour }

    override fun viewModel(viewModel: LogoutViewModel) = this

    override fun build() = object : LogoutComponent {
        // Each get() creates a new LogoutSession and reads uid and behaviour at that moment, so
        // later setter calls change later sessions.
        override val sessionProvider = Provider { LogoutSession(api, uid, behaviour) }
    }
}
