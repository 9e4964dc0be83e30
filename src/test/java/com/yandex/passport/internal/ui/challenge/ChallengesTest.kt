/*
 * Runs scripted app sessions through AppRun.play against the sign-in backend, then checks the
 * printed output and the stored state for the logout, setCurrent and deleteForever screens. Each
 * script line is a command such as open, page, backend, tap, type or screen. The outputs are
 * joined with newlines and searched for substrings, such as an activity name followed by its
 * result code.
 */
package com.yandex.passport.internal.ui.challenge

import com.lorverel.app.AppRun
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.storedAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class ChallengesTest : WithSignInBackend() {
    private val component get() = getPassportProcessGlobalComponent()

    private fun play(vararg lines: String) = AppRun.play(lines.toList(), backend).joinToString("\n")

    private fun assertIn(part: String, output: String) = assertTrue(output, part in output)

    /**
     * Two script lines: a backend sign-in for login with password pw, then an authSuccess page
     * command whose trackId is the literal text $_ (the dollar is escaped so Kotlin keeps it).
     */
    private fun signInOnPage(login: String) = arrayOf("backend signInOnPage [\"$login\", \"pw\"]", "page {\"command\": \"authSuccess\", \"data\": {\"trackId\": \"\$_\"}}")

    private fun turnOn(feature: String) = component.experimentsOverrides.setOverride(feature, "1")

    @Test
    fun logoutPassedOnTheChallengePageDropsTheClientToken() {
        turnOn("challenge")
        val uid = backend.storedAccount("alice").uid
        // Read before the run, so the test can show that signing in on the challenge page replaced
        // the token.
        val token = component.passportApi.getToken(uid).value
        assertIn("LogoutActivity -1", play("open logout {\"uid\": ${uid.value}}", *signInOnPage("alice")))
        assertNotEquals(token, component.passportApi.getToken(uid).value)
    }

    @Test
    fun failedChallengeGives6() {
        turnOn("challenge")
        val uid = backend.storedAccount("bob").uid.value
        // A cancel on the challenge page must end both logout and setCurrent with output
        // containing "Activity 6".
        for (screen in listOf("logout", "setCurrent")) assertIn("Activity 6", play("open $screen {\"uid\": $uid}", "page {\"command\": \"cancel\"}"))
    }

    @Test
    fun setCurrentSwitchesTheAccount() {
        val uid = backend.storedAccount("carol").uid
        // No feature override here. The output must show result -1 (RESULT_OK) and the uid under
        // passport-uid, and the tracker must then hold that uid.
        play("open setCurrent {\"uid\": ${uid.value}}").let {
            assertIn("SetCurrentAccountActivity -1 ", it)
            assertIn("\"passport-uid\":${uid.value}", it)
        }
        assertEquals(uid, component.currentAccountTracker.uid)
    }

    @Test
    fun deleteForeverConfirmedOnThePageAndSignedInAgainRemovesTheAccount() {
        val uid = backend.storedAccount("dave").uid
        val relogin = arrayOf("type edit_login dave", "tap button_next", "type edit_password pw", "tap button_next")
        // The script confirms with Yes, finishes on the page, dumps the screen and signs dave in
        // again natively. Only the text after the screen arrow is checked for
        // GlobalRouterActivity.
        val output = play("open deleteForever {\"uid\": ${uid.value}}", "tap Yes", "page {\"command\": \"finish\"}", "screen", *relogin)
        assertIn("GlobalRouterActivity", output.substringAfter("screen -> "))
        assertIn("DeleteForeverActivity -1", output)
        assertNull(component.accountsRetriever.retrieve().findByUid(uid))
    }
}
