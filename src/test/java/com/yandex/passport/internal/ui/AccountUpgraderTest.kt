/*
 * Runs the account upgrader screen through AppRun.play scripts against the backend and checks the
 * script's text output and the upgrade status stored on the account. One test completes an upgrade
 * through page commands; the other opens the upgrader for an account where it fails to launch.
 */
package com.yandex.passport.internal.ui

import com.lorverel.app.AppRun
import com.yandex.passport.api.AccountUpgradeStatus
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.stash.StashKey
import com.yandex.passport.internal.storedAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class AccountUpgraderTest : WithSignInBackend() {
    /**
     * Each script opens the upgrader with the account's uid, runs the extra lines and ends with
     * "wait 1"; the output is joined with newlines so it can be searched and shown when an
     * assertion fails.
     */
    private fun upgrade(account: ModernAccount, vararg lines: String) =
        AppRun.play(listOf("open upgrader {\"uid\": ${account.uid.value}}", *lines, "wait 1"), backend).joinToString("\n")

    /**
     * Reads the account afresh from the retriever each time, so it sees the status the upgrader
     * has just written.
     */
    private fun status(account: ModernAccount) = (getPassportProcessGlobalComponent().accountsRetriever.retrieve().findByUid(account.uid) as ModernAccount).upgradeStatus

    @Test
    fun finishedUpgradeRecordsSuccessAndAnswersTheAccount() {
        val account = backend.storedAccount("bob", alias = 6)
        // The stash takes the status as the ordinal of NEEDED, written as a string.
        getPassportProcessGlobalComponent().accountsUpdater.updateStash(account, StashKey.UPGRADE_STATUS to "${AccountUpgradeStatus.NEEDED.ordinal}")
        val output = upgrade(account, "backend upgradeOnPage [\"bob\", \"pw\"]", "page {\"command\": \"authSuccess\", \"data\": {\"trackId\": \"\$_\"}}")
        // The screen's output must carry the account's uid under passport-login-uid.
        assertTrue(output, "AccountUpgraderActivity -1 " in output && "\"passport-login-uid\":${account.uid.value}" in output)
        // A finished upgrade changes the status from NEEDED to NOT_NEEDED.
        assertEquals(AccountUpgradeStatus.NOT_NEEDED, status(account))
    }

    @Test
    fun failedLaunchToastsAndRecordsTheRefusal() {
        val account = backend.storedAccount("carol")
        // No backend or page lines: the script only opens the upgrader and waits.
        val output = upgrade(account)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"))
        // The failed launch is recorded as SKIPPED, as if the user had declined.
        assertEquals(AccountUpgradeStatus.SKIPPED, status(account))
        assertTrue(output, "AccountUpgraderActivity 1 " in output)
    }
}
