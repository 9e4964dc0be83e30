/*
 * Checks under Robolectric that running the application's onCreate again rebuilds the
 * process-global passport component and leaves exactly one notification channel, the FCM one.
 * Before that call the component already exists and holds the app as its context.
 */
package com.lorverel.app

import android.app.NotificationManager
import com.yandex.passport.api.Passport
import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LorveRelApplicationTest {
    @Test
    fun startConfiguresTheSdkAndCreatesTheFcmChannelOnce() {
        val app = RuntimeEnvironment.getApplication() as LorveRelApplication
        // Captured before onCreate so that the later assertNotSame can prove onCreate installs a
        // new component instead of keeping this one.
        val component = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        assertTrue(Passport.isMainProcess())
        assertEquals(app, component.context)

        app.onCreate()
        assertNotSame(component, PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent())
        // single() fails on zero or several channels, so a repeated startup must not add a second
        // channel.
        val channel = app.getSystemService(NotificationManager::class.java).notificationChannels.single()
        assertEquals(app.getString(R.string.fcm_notification_channel), channel.id)
    }
}
