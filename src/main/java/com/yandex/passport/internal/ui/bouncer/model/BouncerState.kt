package com.yandex.passport.internal.ui.bouncer.model

import com.yandex.passport.api.BouncerResult
import com.yandex.passport.api.Uid
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.flags.experiments.FrozenExperiments
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.loading.ConnectionStatusProvider
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** The bouncer's wishes: start with the screen's properties, retry the loading, back, cancel, a challenge's answer, and the native sign-in's account. */
internal sealed class BouncerWish {
    data class Start(val properties: LoginProperties) : BouncerWish()
    object Request : BouncerWish()
    object Back : BouncerWish()
    object Cancel : BouncerWish()
    data class ChallengeResult(val uid: Uid, val isPassed: Boolean) : BouncerWish()
    data class NativeLogin(val uid: Uid) : BouncerWish()
}

/** The bouncer model's actions. */
internal sealed class BouncerAction {
    /** Routes the sign-in of these properties: the accounts stored, the page to show. */
    data class Route(val properties: LoginProperties) : BouncerAction()

    /** Shows the loading page while [pending] runs (again: the retry button runs it again). */
    data class CheckConnection(val pending: BouncerAction) : BouncerAction()

    data class Loading(val page: Pages.Connection) : BouncerAction()

    /** [properties] routed, with the accounts stored: the native sign-in or the web one is chosen next. */
    data class ChooseSignIn(
        val properties: BouncerProperties, val masterAccount: MasterAccount? = null, val isAutoLogin: Boolean = false,
        val accounts: List<MasterAccount> = emptyList(), val isRelogin: Boolean = false, val isAccountPicker: Boolean = false,
    ) : BouncerAction()

    /** A child account picked for [loginProperties]. */
    class ChildSelected(private val child: Child, private val loginProperties: BouncerProperties) : BouncerAction() {
        fun child() = child

        fun loginProperties() = loginProperties

        class Child(private val uid: Uid, private val masterToken: MasterToken) {
            fun uid() = uid

            fun masterToken() = masterToken
        }
    }

    /** The native sign-in (the mansion). */
    data class Login(val page: Pages.Login) : BouncerAction()

    /** The web sign-in with these params, to be started. */
    data class Slot(val params: SlothParams) : BouncerAction()

    data class StartSloth(val params: SlothParams) : BouncerAction()

    data class Sloth(val state: SlothState) : BouncerAction()

    /** The page signed in to [uid]. */
    data class Verify(val uid: Uid) : BouncerAction()

    /** The app's client token for [account], to finish with. */
    data class ClientToken(val account: MasterAccount) : BouncerAction()

    /** [account]'s token is refused: it is removed, and the sign-in fails with [cause]. */
    data class DeleteAccount(val account: MasterAccount, val cause: Throwable) : BouncerAction()

    /** A challenge's end: [result] if it passed. */
    class ChallengeFinished(private val success: Boolean, private val result: BouncerResult) : BouncerAction() {
        fun isSuccess() = success

        fun result() = result
    }

    /** Finishes with [result]. */
    data class Finish(val result: BouncerResult) : BouncerAction()

    /** Changes nothing: a retry with no loading page, or a challenge that did not pass. */
    data class NoChange(val marker: NoChangeMarker) : BouncerAction()
}

internal sealed interface NoChangeMarker {
    object Instance : NoChangeMarker
}

/** What the bouncer shows: loading (with the page loading, or nothing yet), the web sign-in, the native one, or its end. */
internal sealed class BouncerState {
    data class Loading(val page: Pages.Connection?) : BouncerState()
    data class Sloth(val state: SlothState) : BouncerState()
    data class Login(val page: Pages.Login) : BouncerState()
    data class Finish(val result: BouncerResult) : BouncerState()
}

internal sealed class Pages {
    /** Loading while [pending] runs; [statusProvider] tells when to offer a retry. */
    class Connection(val pending: BouncerAction, val statusProvider: ConnectionStatusProvider) : Pages()

    data class Login(
        val properties: BouncerProperties, val frozenExperiments: FrozenExperiments, val isAutoLogin: Boolean,
        val accounts: List<MasterAccount>, val masterAccount: MasterAccount?, val isRelogin: Boolean, val isAccountPicker: Boolean,
    ) : Pages()
}

internal sealed class SlothState {
    data class Started(val params: SlothParams, val bridge: SlothUiState) : SlothState()
}

/**
 * What a bouncer signs in with: the screen's [loginProperties], and the account to sign in to
 * again ([accountToLogin], with the token of its challenge), a phone, a social profile, a login
 * to offer, or a registration.
 */
internal data class BouncerProperties(
    val loginProperties: LoginProperties,
    val accountToLogin: Uid? = null,
    val challengeMasterToken: MasterToken? = null,
    val phone: Phone? = null,
    val isDefault: Boolean = false,
    val socialUid: String? = null,
    val flags: Flags = Flags(isRegistration = false),
    val defaultLogin: String? = null,
) {
    val selection get() = Selection(loginProperties.selectedUid)
    val account get() = accountToLogin?.let { Account(it, defaultLogin, isPhone = false) }
    val filter get() = Filter(loginProperties.filter.primaryEnvironment)
    val extras get() = loginProperties.extras

    data class Selection(val uid: Uid?)
    data class Account(val uid: Uid, val login: String?, val isPhone: Boolean)
    data class Phone(val number: String, val countryCode: String?, val code: String?, val pin: String?)
    data class Flags(val isRegistration: Boolean)
    data class Filter(val primary: Environment)
}

/** The running session's requests and results, for the model. */
internal class BouncerEvents {
    private val commandRequests = MutableSharedFlow<SlothCommandRequest>(extraBufferCapacity = 8)
    private val results = MutableSharedFlow<SlothResult>(extraBufferCapacity = 8)

    fun commandRequests(): Flow<SlothCommandRequest> = commandRequests

    fun results(): Flow<SlothResult> = results

    suspend fun onCommandRequest(request: SlothCommandRequest) = commandRequests.emit(request)

    suspend fun onResult(result: SlothResult) = results.emit(result)
}
