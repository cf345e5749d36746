/*
 * Receives Firebase Cloud Messaging pushes and token updates for the app. Messages marked for
 * Smooch go to the Smooch SDK. Any other message with a notification body is posted as a
 * high-priority system notification, and its optional "url" data entry becomes a tap target
 * opening DeeplinkHandlingActivity. A new token goes to both the application and Smooch.
 * Notification IDs come from a counter kept in default shared preferences, so each notification
 * gets a new ID and does not replace the previous one, even after the process restarts.
 */
package com.zensadex.consumer.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.activity.DeeplinkHandlingActivity
import io.smooch.core.FcmService
import io.smooch.core.Smooch
import java.util.concurrent.atomic.AtomicInteger

class ZensaDexFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val smoochNotificationTriggered = remoteMessage?.data?.get("smoochNotification")
        // Only the exact string "true" routes to Smooch, and the return stops the app from also
        // posting its own copy of that notification.
        if (remoteMessage != null && smoochNotificationTriggered == "true") {
            FcmService.triggerSmoochNotification(remoteMessage.data, this)
            return
        }

        // Data-only messages with no notification body are dropped without showing anything.
        val notificationMessage = remoteMessage?.notification?.body
        val url = remoteMessage?.data?.get("url")

        if (notificationMessage != null) {
            showNotification(notificationMessage, url)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ZensaDexApplication.updatePushToken(token)
        Smooch.setFirebaseCloudMessagingToken(token)
    }

    private fun showNotification(message: String, url: String?) {
        val builder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(message))
            .setContentText(message)
            .setSmallIcon(R.drawable.l1_mark_for_status_icon)
            .setColor(resources.getColor(R.color.mineShaft))
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setPriority(NotificationCompat.PRIORITY_MAX)
        // Without a url no content intent is set, so tapping the notification opens nothing.
        url?.let {
            val intent = Intent(this, DeeplinkHandlingActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // FLAG_IMMUTABLE fits because the intent is fully built here and nothing fills it in
            // later; intents that differ only by data URI still count as distinct for
            // PendingIntent matching.
            builder.setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
            NotificationIdGenerator.nextId(),
            builder.build()
        )
    }

    /**
     * Generate a sequential ID for the notification.
     */
    object NotificationIdGenerator {

        private var counterKey = "zensadex_notif_id_counter"
        private val preferences = PreferenceManager.getDefaultSharedPreferences(
            ZensaDexApplication.appContext
        )
        /**
         * The counter is seeded once from the stored value when the object is first used; on a
         * fresh install the first ID is 1.
         */
        private val counter = AtomicInteger(preferences.getInt(counterKey, 0))

        fun nextId(): Int {
            val id = counter.incrementAndGet()
            // apply() writes in the background, so within a running process the in-memory
            // AtomicInteger holds the current value.
            preferences.edit().putInt(counterKey, id).apply()
            return id
        }
    }
}
