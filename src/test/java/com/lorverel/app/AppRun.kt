package com.lorverel.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.SocialProvider
import com.yandex.passport.api.Uid
import com.yandex.passport.internal.AccountConfiguration
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.di.getPassportProcessGlobalComponent
import com.yandex.passport.internal.properties.AutoLoginProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.RouterProperties
import com.yandex.passport.common.properties.CommonProperties
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.internal.ui.AccountUpgraderActivity
import com.yandex.passport.internal.ui.AutoLoginActivity
import com.yandex.passport.internal.ui.AccountNotAuthorizedActivity
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountActivity
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverActivity
import com.yandex.passport.internal.ui.challenge.logout.LogoutActivity
import com.yandex.passport.internal.ui.challenge.logout.LogoutBehaviour
import com.yandex.passport.internal.ui.sloth.StandaloneSlothActivity
import com.yandex.passport.internal.ui.sloth.menu.UserMenuActivity
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.internal.ui.authbytrack.AuthByTrackActivity
import com.yandex.passport.internal.ui.authsdk.AuthSdkActivity
import com.yandex.passport.internal.ui.authsdk.AuthSdkProperties
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.router.GlobalRouterActivity
import com.yandex.passport.internal.ui.social.SocialActivity
import com.yandex.passport.internal.ui.social.gimap.MailGIMAPActivity
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import screens.WithScreens.Companion.build
import screens.WithScreens.Companion.quiet
import signin.SignInBackend
import signin.WithSignInBackend
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration

/**
 * The run example: starts the app as Android does (the Application, then MainActivity) and plays
 * the Dart side from the calls file named by -Dcalls (default: the example beside this test), one a
 * line: `call <channel> <method> [json]`, `listen <channel> [json]`, `cancel <channel> [json]`.
 * Prints a line per reply and per event. The sign-in backend stand-in runs meanwhile: the app reaches
 * it through the setting `passport.backend.url`, set before the app starts.
 *
 * It also does Android's part for the screens the app opens: it launches each activity the top one
 * started, on a stack, and delivers a finished activity's result to the one below. The user's part:
 * `screen`, `tap <id name or text>`, `type <id name> <text>`, `back`, `wait <ms>`; the stand-ins' part:
 * `backend <method> [json array of arguments]` (`$_` in a later line stands for its answer, a list's last item), `page <json>` (the web page's message to the WebView's
 * JavaScript bridge), `load` (the WebView's loading of its page), `result <code> [json extras]` (the top
 * screen's answer, as a provider app gives it, or an outside screen's, to the activity that started it); a caller's part: `open <screen> [json]`, one of [openers].
 */
@RunWith(RobolectricTestRunner::class)
class AppRun : WithSignInBackend() {
    @Test
    fun run() {
        val file = System.getProperty("calls")?.let(::File) ?: File(javaClass.getResource("/calls.txt")!!.toURI())
        val lines = file.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        val output = play(lines, backend)
        output.forEach(::println)
        assertEquals(lines.size, output.count { " -> " in it })
    }

    companion object {
        /** The screens a caller opens with `open <screen> [json]`, each through the code's own intent. */
        val openers: Map<String, (Context, JSONObject?) -> Intent> = mapOf(
            "accountNotAuthorized" to { c, j -> Intent(c, AccountNotAuthorizedActivity::class.java).putExtras(LoginProperties.Builder().apply { message = j!!.optString("message").ifEmpty { null } }.withUid(Uid(Environment.PRODUCTION, j!!.getLong("uid"))).build().toBundle()) },
            "autoLogin" to { c, json -> Intent(c, AutoLoginActivity::class.java).putExtras(AutoLoginProperties.default().toBundle()).putExtras(Uid(Environment.PRODUCTION, json!!.getLong("uid")).toBundle()) },
            "openWith" to { c, _ -> BottomSheetActivity.newIntent(c, BottomSheetActivity.DialogType.OPEN_WITH, PassportTheme.FOLLOW_SYSTEM, android.os.Bundle()) },
            "domik" to { c, json -> GlobalRouterActivity.createIntent(c, RouterProperties(selectedUid = json?.optLong("selectedUid")?.takeIf { it > 0 }?.let { Uid(Environment.PRODUCTION, it) }, loginHint = json?.optString("loginHint")?.ifEmpty { null })) },
            "authQr" to { c, json -> Intent(c, AuthByTrackActivity::class.java).setData(android.net.Uri.parse(json!!.getString("url"))) },
            "gimap" to { c, j -> MailGIMAPActivity.createIntent(c, LoginProperties.Builder().build(), j?.optString("email")?.let(::storedAccount)) },
            "authSdk" to { c, j -> Intent(c, AuthSdkActivity::class.java).putExtras(AuthSdkProperties(j!!.getString("clientId"), j.getJSONArray("scopes").let { a -> List(a.length(), a::getString) }, j.optString("responseType", "code")).toBundle()) },
            "social" to { c, j -> SocialActivity.createIntent(c, LoginProperties.Builder().build(), AccountConfiguration.create(SocialProvider.fromString(j!!.getString("provider"))!!), storedAccount(j.optString("account"))) },
            "bouncer" to { c, json -> BouncerActivity.createIntent(c, LoginProperties.Builder().withUid(json?.optLong("uid")?.takeIf { it > 0 }?.let { Uid(Environment.PRODUCTION, it) }).build()) },
            "standalone" to { c, j -> StandaloneSlothActivity.ActivityResultContract().createIntent(c, SlothParams(SlothVariant.WebPage(j!!.getString("url")), Environment.PRODUCTION, CommonProperties())) },
            "userMenu" to { c, j -> Intent(c, UserMenuActivity::class.java).putExtras(UserMenuProperties(uid(j)).toBundle()) },
            "upgrader" to { c, j -> Intent(c, AccountUpgraderActivity::class.java).putExtras(uid(j).toBundle()) },
            "logout" to { c, j -> LogoutActivity.createIntent(c, LoginProperties.Builder().withUid(uid(j)).build(), LogoutBehaviour.DROP_CLIENT_TOKEN) },
            "deleteForever" to { c, j -> DeleteForeverActivity.createIntent(c, uid(j)) },
            "setCurrent" to { c, j -> Intent(c, SetCurrentAccountActivity::class.java).putExtras(uid(j).toBundle()) },
        )

        private fun uid(json: JSONObject?) = Uid(Environment.PRODUCTION, json!!.getLong("uid"))

        private fun storedAccount(name: String) = getPassportProcessGlobalComponent().accountsRetriever.retrieve().masterAccounts.find { it.accountName == name }

        fun play(lines: List<String>, backend: SignInBackend? = null): List<String> {
            val stack = mutableListOf<ActivityController<out Activity>>(build(MainActivity::class.java).setup())
            val started = mutableMapOf<Activity, ShadowActivity.IntentForResult>()
            // outside screens started for a result, each with the activity that started it
            val pending = mutableListOf<Pair<Activity, ShadowActivity.IntentForResult>>()
            val dart = (stack[0].get() as MainActivity).flutterEngine.dartExecutor
            val output = mutableListOf<String>()
            var last = ""
            for (given in lines) {
                val line = given.replace("\$_", last)
                val words = line.trim().split(Regex("\\s+"), limit = if (line.trim().startsWith("call")) 4 else 3)
                val verb = words[0]
                val top = stack.last().get()
                val reply = BinaryMessenger.BinaryReply { output += "$line -> ${describe(it, "notImplemented")}" }
                val done = { text: Any? -> output += "$line -> $text" }
                when (verb) {
                    "call" -> dart.invokeMethod(words[1], words[2], arguments(words.getOrNull(3)), reply)
                    "listen" -> dart.listen(words[1], arguments(words.getOrNull(2)), { output += "event ${words[1]} ${describe(it, "endOfStream")}" }, reply)
                    "cancel" -> dart.cancel(words[1], arguments(words.getOrNull(2)), reply)
                    "screen" -> done(top.javaClass.name + views(top).joinToString("") { "\n  " + describe(it) })
                    "tap" -> done(find(top, line.trim().substringAfter(' '))?.let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick() })
                    "type" -> done((find(top, words[1]) as? EditText)?.setText(words.getOrNull(2).orEmpty())?.let { true })
                    "back" -> done(back(top))
                    "wait" -> done(shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(words[1].toLong())).let { "waited" })
                    "backend" -> done(invoke(backend!!, words[1], words.getOrNull(2)).also { last = ((it as? List<*>)?.lastOrNull() ?: it).toString() }.let(JSONObject::wrap))
                    "page" -> done(page(top, line.trim().substringAfter(' ')))
                    "result" -> {
                        val code = words[1].toInt()
                        val data = words.getOrNull(2)?.let(::JSONObject)?.let { Intent().putExtras(bundle(it)).setData(it.optString("data").ifEmpty { null }?.let(android.net.Uri::parse)) }
                        pending.removeAll { it.first.isFinishing } // a screen gone meanwhile waits for nothing
                        val answered = pending.removeLastOrNull()
                        if (answered == null) done(top.setResult(code, data).let { top.finish(); "finishing" })
                        else done(shadowOf(answered.first).receiveResult(answered.second.intent, code, data).let { "answered ${answered.second.intent.toUri(0)}" })
                    }
                    "load" -> done(load(top))
                    "open" -> done(openers[words[1]]?.let { top.startActivityForResult(it(top, words.getOrNull(2)?.let(::JSONObject)), OPEN_REQUEST); "opening" } ?: "no such screen")
                    else -> done("unknown verb")
                }
                quiet()
                settle(stack, started, pending, output)
            }
            return output
        }

        private const val OPEN_REQUEST = 0x7a11

        /** Android's part: launches what the top activity started, and hands a finished one's result down. */
        private fun settle(
            stack: MutableList<ActivityController<out Activity>>, started: MutableMap<Activity, ShadowActivity.IntentForResult>,
            pending: MutableList<Pair<Activity, ShadowActivity.IntentForResult>>, output: MutableList<String>,
        ) {
            while (true) {
                val top = stack.last().get()
                // every start, from an activity or the application, is on this one list of the process
                val next = shadowOf(top).nextStartedActivityForResult
                if (next != null) {
                    val type = next.intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
                    if (type == null || !Activity::class.java.isAssignableFrom(type) || next.intent.component?.packageName != top.packageName) {
                        output += "started ${next.intent.toUri(0)}"
                        if (next.requestCode >= 0) pending += top to next
                        continue
                    }
                    @Suppress("UNCHECKED_CAST")
                    val controller = build(type as Class<Activity>, next.intent).setup()
                    stack.last().pause()
                    stack += controller.also { started[it.get()] = next }
                    quiet()
                } else if (top.isFinishing && stack.size > 1) {
                    val result = shadowOf(top)
                    output += "finished ${top.javaClass.name} ${result.resultCode} ${result.resultIntent?.extras?.let { b -> JSONObject(b.keySet().associateWith { JSONObject.wrap(b.get(it)) }) } ?: ""}"
                    stack.removeAt(stack.lastIndex).pause().stop().destroy()
                    started.remove(top)!!.takeIf { it.requestCode >= 0 }?.let { shadowOf(stack.last().get()).receiveResult(it.intent, result.resultCode, result.resultIntent) }
                    stack.last().resume()
                    quiet()
                } else {
                    return
                }
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        /** The visible views of the top screen, a showing dialog's first. */
        private fun views(activity: Activity): List<View> {
            val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
            fun walk(v: View): Sequence<View> = if (!v.isShown) emptySequence()
                else sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { walk(g.getChildAt(it)) } } ?: emptySequence())
            return roots.flatMap { walk(it) }.filter { idName(it) != null || it is WebView || (it as? TextView)?.text?.isNotEmpty() == true }
        }

        private fun idName(v: View): String? = v.id.takeIf { it != View.NO_ID && v.resources.getResourcePackageName(it) != "android" }
            ?.let { runCatching { v.resources.getResourceEntryName(it) }.getOrNull() }

        private fun describe(v: View): String = listOfNotNull(idName(v) ?: v.javaClass.simpleName, (v as? TextView)?.text?.let { "\"$it\"" }).joinToString(" ")

        private fun find(activity: Activity, key: String): View? = views(activity).firstOrNull { idName(it) == key || (it as? TextView)?.text?.toString() == key }

        private fun back(activity: Activity): String {
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            @Suppress("DEPRECATION")
            when {
                dialog != null -> dialog.onBackPressed()
                activity is ComponentActivity -> activity.onBackPressedDispatcher.onBackPressed()
                else -> activity.onBackPressed()
            }
            return "back"
        }

        /** The web page's part: [message] goes to the JavaScript bridge of the top screen's WebView, as the page's script sends it. */
        private fun page(activity: Activity, message: String): Any? {
            val webView = views(activity).filterIsInstance<WebView>().firstOrNull() ?: return "no web view"
            val bridges = ReflectionHelpers.getField<Map<String, Any>>(shadowOf(webView), "javascriptInterfaces").values
            val (bridge, method) = bridges.firstNotNullOf { b -> b.javaClass.methods.firstOrNull { it.isAnnotationPresent(JavascriptInterface::class.java) }?.let { b to it } }
            val before = shadowOf(webView).lastEvaluatedJavascript
            val answer = method.invoke(bridge, message)
            // The reply comes later, by script: wait for it (the page may also just be closed), 5 s at most.
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                if (answer != null || shadowOf(webView).lastEvaluatedJavascript != before || activity.isFinishing) return answer ?: shadowOf(webView).lastEvaluatedJavascript
                Thread.sleep(25)
            }
            return "no reply"
        }

        /**
         * The WebView's part: requests the URL the top screen's WebView was told to load, with the
         * CookieManager's cookies for it, keeps the answer's cookies, and hands a redirect's address to
         * the WebView's client, going on while the client does not take it. The addresses it went through.
         */
        private fun load(activity: Activity): Any {
            val webView = views(activity).filterIsInstance<WebView>().firstOrNull() ?: return "no web view"
            val cookies = CookieManager.getInstance()
            var url = shadowOf(webView).lastLoadedUrl ?: return "nothing loaded"
            val went = mutableListOf(url)
            while (true) {
                val connection = (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
                cookies.getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
                connection.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { cookies.setCookie(url, it) }
                val location = connection.getHeaderField("Location")?.let { URI(url).resolve(it).toString() }
                connection.disconnect()
                url = location ?: return went
                went += url
                @Suppress("DEPRECATION")
                if (webView.webViewClient.shouldOverrideUrlLoading(webView, url)) return went
            }
        }

        /** Calls the stand-in's public [name] with the arguments of a JSON array. */
        private fun invoke(target: Any, name: String, json: String?): Any? {
            val args = json?.let { JSONArray(it) } ?: JSONArray()
            val method = target.javaClass.methods.first { it.name == name && it.parameterCount == args.length() }
            return method.invoke(target, *method.parameterTypes.mapIndexed { i, type ->
                when (val value = fromJson(args.get(i))) {
                    is Number -> if (type == Int::class.java || type == Integer::class.java) value.toInt() else value.toLong()
                    else -> value
                }
            }.toTypedArray())
        }

        private fun bundle(json: JSONObject) = android.os.Bundle().apply {
            json.keys().forEach { key ->
                when (val value = fromJson(json.get(key))) {
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> putString(key, value?.toString())
                }
            }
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
