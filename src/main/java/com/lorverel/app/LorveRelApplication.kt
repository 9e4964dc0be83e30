/*
 * Runs app-wide setup once per process start: onCreate first initializes the Passport SDK with
 * credentials for its default environment, then registers a high-importance notification channel
 * whose id comes from the fcm_notification_channel string resource.
 */
package com.lorverel.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.yandex.passport.api.Credentials
import com.yandex.passport.api.Passport

class LorveRelApplication : Application() {

    private fun configurePassport() {
        // Only the app's main process initializes Passport, so any other process of this app skips
        // the SDK setup.
        if (Passport.isMainProcess()) {
            Passport.initialize(
              this,
              Passport.createClientConfigurationBuilder()
                .withCredentials(
                  Passport.DEFAULT_ENVIRONMENT,
                  Credentials(
                    "0Eq3G9SQtpXbWMjuhyiLq67EQX/N2CS49ncWZLw5oqIjSLh6k2/I0NHlpteXu2nP",
                    "2RGxGoSX45vUX5W7hyiKrBBh+DwdCML3Jdk+1SiYghtJxJ58Z0UHkSIgSCYt8P68"
                  )
                )
                .build()
            )
        }
    }

    private fun createFcmNotificationChannel() {
        val channelId: String = getString(R.string.fcm_notification_channel)
        val channel = NotificationChannel(channelId, "FCM Notifications", NotificationManager.IMPORTANCE_HIGH)
        channel.description = "This channel is used for FCM notifications."

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Registering an id that already exists creates no duplicate channel, so running this on
        // every launch is harmless.
        notificationManager.createNotificationChannel(channel)
    }

    override fun onCreate() {
        super.onCreate()
        configurePassport()
        createFcmNotificationChannel()
    }
}
