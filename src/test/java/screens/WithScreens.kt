package screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A test that opens screens. Each activity it [build]s is destroyed when the test ends, as Android destroys a screen
 * that goes, and the work they started (a backend call in flight) has ended, so that none of it reaches the next test.
 */
abstract class WithScreens {
    @After
    fun closeScreens() {
        built.asReversed().forEach { it.close() }
        built.clear()
        quiet(100)
    }

    companion object {
        private val built = mutableListOf<ActivityController<*>>()

        /** The activity, built as Robolectric builds it, to be destroyed when the test ends. */
        fun <T : Activity> build(type: Class<T>, intent: Intent? = null): ActivityController<T> = Robolectric.buildActivity(type, intent).also { built += it }

        /** Runs the main looper until background work (the backend's answers) has run and posted nothing for [calmMs], 10 s at most. */
        fun quiet(calmMs: Long = 500) {
            val looper = shadowOf(Looper.getMainLooper())
            var calm = 0
            repeat(400) {
                if (looper.isIdle && !busy()) calm++ else calm = 0
                if (calm * 25 >= calmMs) return
                looper.idle()
                Thread.sleep(25)
            }
        }

        /** Whether a coroutine worker (a backend call) is running, or pausing before it asks again. */
        private fun busy() = Thread.getAllStackTraces().any { (thread, trace) ->
            thread.name.startsWith("DefaultDispatcher-worker") && (thread.state == Thread.State.RUNNABLE || trace.any { it.className == "java.lang.Thread" && it.methodName == "sleep" })
        }
    }
}
