/*
 * Asks the backend about an account's upgrade and records the outcome in the account's stash.
 * UpgradeStatusFetcher is shared: the launch use case checks its status before opening the upgrade
 * page, and the success use case stores it afterwards. The refuse use case tells the backend and
 * stores SKIPPED. Each looks the account up through the same helper and sends its master token,
 * and statuses are stored as the enum's ordinal in text.
 */
package com.yandex.passport.internal.upgrader

import android.content.Context
import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.api.AuthResult
import com.yandex.passport.api.Uid
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.backend.Backend
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.AccountUpgraderExtras
import com.yandex.passport.internal.stash.StashKey
import com.yandex.passport.internal.usecase.UseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class UpgradeType { REGULAR }

/**
 * Gives the stored account for the uid; when none is found this throws
 * PassportAccountNotFoundException, and a master account that is not a ModernAccount fails the
 * cast.
 */
private fun AccountsRetriever.account(uid: Uid) = retrieve().getMasterAccount(uid) as ModernAccount? ?: throw PassportAccountNotFoundException(uid)

/** Whether the backend asks a stored account to be upgraded. */
class UpgradeStatusFetcher(private val backend: Backend, private val accountsRetriever: AccountsRetriever) :
    UseCase<UpgradeStatusFetcher.Params, AccountUpgradeStatus>() {
    class Params(val uid: Uid, val type: UpgradeType)

    // The type is sent as its lowercase name, so REGULAR goes as regular; the answer's
    // upgrade_status string must equal an AccountUpgradeStatus name exactly, or valueOf throws.
    override suspend fun run(params: Params): AccountUpgradeStatus = AccountUpgradeStatus.valueOf(
        backend.execute(backend.requester.getUpgradeStatus(accountsRetriever.account(params.uid).masterToken.value, params.type.name.lowercase()))
            .getString("upgrade_status"),
    )
}

/** The user declined to upgrade an account: the backend is told, and the account's upgrade status stored as skipped. */
class AccountUpgradeRefuseUseCase(
    private val backend: Backend,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
) {
    /**
     * Runs on the IO dispatcher; runCatching turns a missing account or a failed request into a
     * failed Result instead of a throw.
     */
    suspend fun execute(uid: Uid): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val account = accountsRetriever.account(uid)
            backend.execute(backend.requester.refuseUpgrade(account.masterToken.value))
            // Reached only after the backend call succeeds, so a refusal the backend did not
            // accept is not stored as skipped.
            accountsUpdater.updateStash(account, StashKey.UPGRADE_STATUS to AccountUpgradeStatus.SKIPPED.ordinal.toString())
        }
    }

    suspend operator fun invoke(uid: Uid): Result<Unit> = execute(uid)
}

/** Starts upgrading an account: the backend must ask for it; then the upgrade page's URL, and the account. */
internal class AccountUpgradeLaunchUseCase(
    private val statusFetcher: UpgradeStatusFetcher,
    private val accountsRetriever: AccountsRetriever,
    private val clientChooser: ClientChooser,
) : UseCase<AccountUpgradeLaunchUseCase.UpgradeLaunchParams, AccountUpgradeLaunchUseCase.Launch>() {
    class UpgradeLaunchParams(val context: Context, val loadAccountsParams: AccountUpgraderExtras)

    class Launch(val url: String, val account: MasterAccount?)

    override suspend fun run(params: UpgradeLaunchParams): Launch {
        val uid = params.loadAccountsParams.uid
        val status = statusFetcher.execute(UpgradeStatusFetcher.Params(uid, UpgradeType.REGULAR)).getOrThrow()
        /**
         * Any other status, such as SKIPPED, makes the launch throw IllegalStateException carrying
         * that status.
         */
        check(status == AccountUpgradeStatus.NEEDED || status == AccountUpgradeStatus.REQUIRED) { "no upgrade asked: $status" }
        /**
         * The upgrade page is the account page path am/upgrade on the front end of the uid's
         * environment.
         */
        return Launch(clientChooser.getFrontendClient(uid.environment).getAccountPageUrl("am/upgrade", uid), accountsRetriever.account(uid))
    }
}

/** An account was upgraded: its upgrade status, as the backend now gives it, is stored. */
internal class AccountUpgradeSuccessUseCase(
    private val statusFetcher: UpgradeStatusFetcher,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
) {
    suspend fun execute(result: AuthResult.Success): Result<Unit> = runCatching {
        val status = statusFetcher.execute(UpgradeStatusFetcher.Params(result.uid, UpgradeType.REGULAR)).getOrThrow()
        // Stores whatever status the backend now gives, in the same ordinal form as a refusal; a
        // failed fetch throws first, so nothing is stored.
        accountsUpdater.updateStash(accountsRetriever.account(result.uid), StashKey.UPGRADE_STATUS to status.ordinal.toString())
    }
}
