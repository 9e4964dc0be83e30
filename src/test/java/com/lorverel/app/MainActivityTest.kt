/*
 * Builds MainActivity under Robolectric and checks two things: its Flutter engine has three named
 * plugins, and the platform-view factory registered as "com.lorverel/confetti" creates a view that
 * actually paints.
 */
package com.lorverel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.device.DevicePlugin
import com.yandex.maps.flutter.MapsPlugin
import confetti.ConfettiView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.yx_platform_api.YxPlatformApiPlugin
import screens.WithScreens

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WithScreens() {
    @Test
    fun startsTheEngineAndRegistersTheConfettiView() {
        val activity = build(MainActivity::class.java).setup().get()
        val plugins = activity.flutterEngine.plugins
        for (plugin in listOf(YxPlatformApiPlugin::class.java, DevicePlugin::class.java, MapsPlugin::class.java)) assertNotNull(plugins.get(plugin))
        val registry = activity.flutterEngine.platformViewsController.registry

        // The view is created with id 3 and no creation arguments, and the next line requires a
        // ConfettiView even so.
        val view = registry.getFactory("com.lorverel/confetti").create(activity, 3, null).view
        assertTrue(view is ConfettiView)
        // A 200 by 200 layout, the bitmap's size, gives the view an area to draw into.
        view.layout(0, 0, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples every second pixel in both directions, 100 by 100 = 10,000 points, and counts
        // those that are not fully transparent. Any drawn piece covering a sampled point makes the
        // count positive.
        val coloured = (0 until 200 step 2).sumOf { x -> (0 until 200 step 2).count { y -> bitmap.getPixel(x, y) != Color.TRANSPARENT } }
        assertTrue("confetti pieces drawn: $coloured", coloured > 0)
    }
}
