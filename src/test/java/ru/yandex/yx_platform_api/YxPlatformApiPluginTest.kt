/*
 * Exercises the platform plugin on MainActivity's Flutter engine: event channels that stream
 * system state, and method calls for bluetooth, the keyguard, relaunching and system properties.
 * listen subscribes to a stream, checks the subscribe reply, and collects the second element of
 * each event. send broadcasts an intent and idles the main looper so the plugin's receivers run
 * before the assertions. Robolectric's shadows supply the system services. A content provider and
 * a query shadow defined here supply the car connection state.
 */
package ru.yandex.yx_platform_api

import android.app.KeyguardManager
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.AsyncQueryHandler
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.lorverel.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import screens.WithScreens

@RunWith(RobolectricTestRunner::class)
class YxPlatformApiPluginTest : WithScreens() {
    /**
     * Built when the test instance is created, so the engine and its plugins exist before any test
     * body runs.
     */
    private val activity = build(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine.dartExecutor
    private val app = activity.application

    /**
     * Replies and events are delivered through the main looper, so most of them exist only after
     * this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun listen(name: String): MutableList<Any?> {
        val events = mutableListOf<Any?>()
        var reply: Any? = null
        // Each event is a [status, value] list, and only the value is kept.
        dart.listen("ru.yandex.yx_platform_api/$name", null, { events += (it as List<*>)[1] }) { reply = it }
        idle()
        // A success with no value confirms the subscription.
        assertEquals(listOf("success", null), reply)
        return events
    }

    /**
     * Stops the stream. The reply is ignored.
     */
    private fun cancel(name: String) = dart.cancel("ru.yandex.yx_platform_api/$name", null) {}

    private fun call(method: String, args: Any? = null): Any? {
        // A marker distinct from null, so a null reply can be told apart from no reply at all.
        var reply: Any? = "no reply"
        dart.invokeMethod("ru.yandex.yx_platform_api/methods", method, args) { reply = it }
        idle()
        return reply
    }

    /**
     * build adds extras to the broadcast intent.
     */
    private fun send(action: String, build: Intent.() -> Unit = {}) {
        app.sendBroadcast(Intent(action).apply(build))
        idle()
    }

    @Test
    fun airplaneModeStreamsUntilCancelled() {
        val events = listen("airplane_mode")
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED) { putExtra("state", true) }
        // Without the state extra the event is false.
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED)
        cancel("airplane_mode")
        // After cancel, this broadcast adds nothing, leaving two events.
        send(Intent.ACTION_AIRPLANE_MODE_CHANGED) { putExtra("state", true) }
        assertEquals(listOf(true, false), events)
    }

    @Test
    fun ringerModeStreamsTheMode() {
        val events = listen("ringer_mode")
        // The mode is set on the AudioManager before the broadcast, since the event carries the
        // mode the service reports.
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_VIBRATE
        send(AudioManager.RINGER_MODE_CHANGED_ACTION)
        assertEquals(listOf(AudioManager.RINGER_MODE_VIBRATE), events)
    }

    @Test
    fun screenStateStreamsOnAndOff() {
        val events = listen("screen_state")
        send(Intent.ACTION_SCREEN_OFF)
        send(Intent.ACTION_SCREEN_ON)
        assertEquals(listOf(false, true), events)
    }

    @Test
    fun locationModeStreamsFirstStateThenChanges() {
        val events = listen("location_mode")
        // Worked through: broadcasts true, true, false produce [true, false], because the repeated
        // true is not sent again.
        for (enabled in listOf(true, true, false)) send(LocationManager.MODE_CHANGED_ACTION) { putExtra(LocationManager.EXTRA_LOCATION_ENABLED, enabled) }
        assertEquals(listOf(true, false), events)
    }

    @Test
    fun interruptionFilterStreamsTheFilter() {
        val events = listen("interruption_filter")
        // As with the ringer mode, the filter is set on the service before the broadcast.
        app.getSystemService(NotificationManager::class.java).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        send(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
        assertEquals(listOf(NotificationManager.INTERRUPTION_FILTER_PRIORITY), events)
    }

    /**
     * Answers any query with one row whose CarConnectionState column holds state.
     */
    class CarHost : ContentProvider() {
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("CarConnectionState")).apply { addRow(arrayOf(state)) }
        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        /**
         * Shared across instances so the test can change what the next query returns.
         */
        companion object { var state = 0 }
    }

    /** Answers as Android does, on the handler's looper after startQuery returns (Robolectric's own answers at once). */
    @Implements(AsyncQueryHandler::class)
    class PostedQueries {
        /**
         * The AsyncQueryHandler instance this shadow runs for.
         */
        @RealObject private lateinit var real: AsyncQueryHandler

        @Implementation
        fun startQuery(token: Int, cookie: Any?, uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) {
            // Queries synchronously, then posts onQueryComplete to the handler, so the result
            // arrives after startQuery has returned.
            val cursor = RuntimeEnvironment.getApplication().contentResolver.query(uri, projection, selection, args, sort)
            real.post { ReflectionHelpers.callInstanceMethod<Unit>(real, "onQueryComplete", from(Int::class.java, token), from(Any::class.java, cookie), from(Cursor::class.java, cursor)) }
        }
    }

    @Test
    @Config(shadows = [PostedQueries::class])
    fun carConnectionStreamsTheProvidersStateOrWhyItIsMissing() {
        val events = listen("car_connection")
        // Registered after listening, so the first query finds no provider and is reported as
        // missingState.
        Robolectric.setupContentProvider(CarHost::class.java, "androidx.car.app.connection")
        CarHost.state = 1
        // The update broadcast queries again and gets state 1.
        send("androidx.car.app.connection.action.CAR_CONNECTION_UPDATED")
        // After cancel, state 2 is not streamed. Listening again starts a fresh query, which
        // returns 2.
        cancel("car_connection")
        CarHost.state = 2
        assertEquals(listOf(mapOf("event" to "missingState", "reason" to "Null response from content provider when checking connection to the car"),
            mapOf("event" to "connectionState", "state" to 1)), events)
        assertEquals(listOf(mapOf("event" to "connectionState", "state" to 2)), listen("car_connection"))
    }

    @Test
    fun connectivityStreamsTheDefaultNetworkAndItsLoss() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetwork!!
        // Gives the active network wifi transport plus the internet and not-metered capabilities,
        // without the validated one. That yields connected true, validated false, metered false
        // and transport wifi.
        shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        })
        val events = listen("connectivity")
        // single fails unless the plugin registered exactly one callback. Losing the network gives
        // the disconnected state.
        shadowOf(manager).networkCallbacks.single().run { onAvailable(network); onLost(network) }
        idle()
        assertEquals(listOf(mapOf("connected" to true, "validated" to false, "metered" to false, "transport" to "wifi"),
            InternetConnectionManager.disconnectedState()), events)
    }

    @Test
    fun bluetoothCallsAnswerFromTheAdapterAndTheSetting() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        // With the adapter off and the scan setting never written, scan availability replies null.
        // Once the setting reads 0 it replies false, and with the adapter on it replies true.
        adapter.setEnabled(false)
        assertEquals(listOf("success", null), call("bluetoothScanAvailable"))
        Settings.Global.putInt(app.contentResolver, "ble_scan_always_enabled", 0)
        assertEquals(listOf("success", false), call("bluetoothScanAlwaysEnabled"))
        assertEquals(listOf("success", false), call("bluetoothScanAvailable"))
        adapter.setEnabled(true)
        assertEquals(listOf("success", true), call("bluetoothEnabled"))
        assertEquals(listOf("success", true), call("bluetoothScanAvailable"))
        // An unknown method gets a null reply, as opposed to no reply.
        assertEquals(null, call("bluetoothSomethingElse"))
    }

    @Test
    fun keyguardRelaunchAndSystemPropertyCalls() {
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        // When the keyguard is not locked, dismissKeyguard replies 0 at once.
        assertEquals(listOf("success", 0), call("dismissKeyguard"))
        keyguard.setKeyguardLocked(true)
        val replies = mutableListOf<Any?>()
        // Each request is made while locked. The first is answered by the keyguard turning
        // unlocked and replies 2. The second is answered while it stays locked and replies 1. The
        // second setKeyguardLocked(true) locks it again for the next round.
        for (unlocked in listOf(false, true)) {
            dart.invokeMethod("ru.yandex.yx_platform_api/methods", "dismissKeyguard", null) { replies += it }
            keyguard.setKeyguardLocked(unlocked)
            keyguard.setKeyguardLocked(true)
        }
        assertEquals(listOf(listOf("success", 2), listOf("success", 1)), replies)

        assertEquals(listOf("success", true), call("relaunchApp"))
        // relaunchApp starts MainActivity again.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // getBoolean reads the overridden "yes" as true. An unset key gives null from
        // getBooleanOrNull.
        ShadowSystemProperties.override("debug.lorverel.flag", "yes")
        assertEquals(listOf("success", "yes"), call("getProperty", mapOf("key" to "debug.lorverel.flag")))
        assertEquals(listOf("success", true), call("getBoolean", mapOf("key" to "debug.lorverel.flag", "defaultValue" to false)))
        assertEquals(listOf("success", null), call("getBooleanOrNull", mapOf("key" to "debug.lorverel.unset")))
    }
}
