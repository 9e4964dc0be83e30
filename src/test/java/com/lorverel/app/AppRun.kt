package com.lorverel.app

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signin.WithSignInBackend
import java.io.File

/**
 * The run example: starts the app as Android does (the Application, then MainActivity) and plays
 * the Dart side from the calls file named by -Dcalls (default: the example beside this test), one a
 * line: `call <channel> <method> [json]`, `listen <channel> [json]`, `cancel <channel> [json]`.
 * Prints a line per reply and per event. The sign-in backend stand-in runs meanwhile: the app reaches
 * it through the setting `passport.backend.url`, set before the app starts.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun : WithSignInBackend() {
    @Test
    fun run() {
        val file = System.getProperty("calls")?.let(::File) ?: File(javaClass.getResource("/calls.txt")!!.toURI())
        val lines = file.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        val output = play(lines)
        output.forEach(::println)
        assertEquals(lines.size, output.count { " -> " in it })
    }

    companion object {
        fun play(lines: List<String>): List<String> {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dart = activity.flutterEngine.dartExecutor
            val output = mutableListOf<String>()
            for (line in lines) {
                val words = line.trim().split(Regex("\\s+"), limit = if (line.trim().startsWith("call")) 4 else 3)
                val (verb, channel) = words
                val reply = BinaryMessenger.BinaryReply { output += "$line -> ${describe(it, "notImplemented")}" }
                when (verb) {
                    "call" -> dart.invokeMethod(channel, words[2], arguments(words.getOrNull(3)), reply)
                    "listen" -> dart.listen(channel, arguments(words.getOrNull(2)), { output += "event $channel ${describe(it, "endOfStream")}" }, reply)
                    "cancel" -> dart.cancel(channel, arguments(words.getOrNull(2)), reply)
                    else -> output += "$line -> unknown verb"
                }
                shadowOf(Looper.getMainLooper()).idle()
            }
            return output
        }

        private fun arguments(json: String?): Any? = json?.let { fromJson(JSONArray("[$it]").get(0)) }

        private fun fromJson(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            else -> value
        }

        /** A reply or event envelope as the Dart side sees it. */
        private fun describe(envelope: Any?, whenNull: String): String = when {
            envelope !is List<*> -> whenNull
            envelope[0] == "success" -> "success " + JSONObject.wrap(envelope[1])
            else -> "error " + JSONArray(envelope.drop(1))
        }
    }
}
