/*
 * Plays web-page screens through AppRun scripts. StandaloneSlothActivity and UserMenuActivity are
 * opened with an open line and fed page commands. The joined output is then searched for the
 * activity's name followed by its result code: -1 is RESULT_OK and 0 is RESULT_CANCELED. play
 * returns the whole run as one string, and page builds a page command line. The last test drives
 * WebCardSlothViewModel directly to check that a page event reaches its webCardEvents flow.
 */
package com.yandex.passport.internal.ui.sloth

import android.os.Looper
import com.lorverel.app.AppRun
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEvent
import com.yandex.passport.internal.storedAccount
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothViewModel
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.ui.SlothUiState
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend

@RunWith(RobolectricTestRunner::class)
class SlothScreensTest : WithSignInBackend() {
    /**
     * Joined into one string so a search can span lines and a failed assertion shows the whole
     * run.
     */
    private fun play(vararg lines: String) = AppRun.play(lines.toList(), backend).joinToString("\n")

    private fun assertIn(part: String, output: String) = assertTrue(output, part in output)

    /**
     * data is pasted in as raw JSON, so callers must pass valid JSON; the default is an empty
     * object.
     */
    private fun page(command: String, data: String = "{}") = "page {\"command\": \"$command\", \"data\": $data}"

    /**
     * A getter, so backend.url is read each time a script is built.
     */
    private val standalone get() = "open standalone {\"url\": \"${backend.url}am/page\"}"

    @Test
    fun standaloneFinishesOnCommandsAndResults() {
        // close ends the activity with code 666, while finish cancels with 0.
        assertIn("StandaloneSlothActivity 666", play(standalone, page("close")))
        assertIn("StandaloneSlothActivity 0", play(standalone, page("finish")))
        val uid = backend.storedAccount("alice").uid.value
        play(standalone, page("authSuccess", "{\"trackId\": \"${backend.signInOnPage("alice", "pw")}\"}")).let {
            // The trailing space stops the match at the end of -1, so a longer code starting with
            // -1 does not pass.
            assertIn("StandaloneSlothActivity -1 ", it)
            assertIn("\"passport-login-uid\":$uid", it)
        }
    }

    @Test
    fun standaloneFatalErrorShowsADialogOnlyItsButtonCloses() {
        val output = play(standalone, page("fatalError"), "back", "screen", "tap Close")
        // Only the output after the back line is searched, so the dialog text has to still be on
        // screen after back.
        assertIn("\"The sign-in cannot go on\"", output.substringAfter("back -> back"))
        assertIn("StandaloneSlothActivity 0", output)
    }

    @Test
    fun userMenuCancelsOrPerforms() {
        val menu = "open userMenu {\"uid\": 1}"
        // Both system back and the page's cancel command end the menu with 0.
        assertIn("UserMenuActivity 0", play(menu, "back"))
        assertIn("UserMenuActivity 0", play(menu, page("cancel")))
        play(menu, page("userMenuAction", "{\"action\": \"settings\"}")).let {
            assertIn("UserMenuActivity -1 ", it)
            assertIn("\"action\":\"settings\"", it)
        }
    }

    @Test
    fun webCardForwardsItsPageEvents() {
        val viewModel = WebCardSlothViewModel()
        lateinit var page: SlothUiState
        // page is set inside the coroutine; the idle that follows lets bind complete before page
        // is read.
        viewModel.launch { page = viewModel.bind(SlothParams(SlothVariant.WebPage("${backend.url}card"), Environment.PRODUCTION, CommonProperties())) }
        shadowOf(Looper.getMainLooper()).idle()
        // runBlocking because executeCommand suspends; the idle after it delivers the emitted
        // event.
        runBlocking { page.executeCommand("""{"command": "webCardEvent", "data": {"event": "shown"}}""") }
        shadowOf(Looper.getMainLooper()).idle()
        // replayCache holds what was emitted; the event carries null as its second value because
        // the data has only an event name.
        assertEquals(listOf(WebCardEvent("shown", null)), viewModel.webCardEvents.replayCache)
    }
}
