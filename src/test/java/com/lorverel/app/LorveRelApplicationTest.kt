package com.lorverel.app

import android.app.NotificationManager
import com.yandex.passport.api.i_2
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
        val component = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent()
        assertTrue(i_2.g())
        assertEquals(app, component.context)
        val credentials = component.properties.credentials.getValue(i_2.a)
        assertEquals("0Eq3G9SQtpXbWMjuhyiLq67EQX/N2CS49ncWZLw5oqIjSLh6k2/I0NHlpteXu2nP", credentials.encryptedId)
        assertEquals("2RGxGoSX45vUX5W7hyiKrBBh+DwdCML3Jdk+1SiYghtJxJ58Z0UHkSIgSCYt8P68", credentials.encryptedSecret)

        app.onCreate()
        assertNotSame(component, PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent())
        val channel = app.getSystemService(NotificationManager::class.java).notificationChannels.single()
        assertEquals(app.getString(R.string.fcm_notification_channel), channel.id)
        assertEquals("FCM Notifications", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals("This channel is used for FCM notifications.", channel.description)
    }
}
