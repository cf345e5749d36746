/*
 * Feeds push messages straight into the messaging service and checks the results through the
 * shadow notification manager. A message with a body is posted on a high-importance channel and
 * opens its link when tapped, each notice gets the next id, chat messages go to Smooch instead of
 * the tray, and a new device token is handed to Smooch.
 */
package com.zensadex.consumer

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.zensadex.consumer.activity.DeeplinkHandlingActivity
import com.zensadex.consumer.service.ZensaDexFirebaseMessagingService
import io.smooch.core.Smooch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Lazy, so the service and manager are only created when a test first uses them.
     */
    private val service by lazy { Robolectric.setupService(ZensaDexFirebaseMessagingService::class.java) }
    private val manager by lazy { RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java) }
    private val notifications by lazy { shadowOf(manager) }

    /** A message as FCM hands it over: "gcm.n.*" keys make its notification, the rest its data. */
    private fun receive(vararg values: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { values.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Sets the notification flag and body, with any extra pairs as data.
     */
    private fun notice(body: String, vararg data: Pair<String, String>) = receive("gcm.n.e" to "1", "gcm.n.body" to body, *data)

    @Test
    fun messageWithABodyIsPostedAndItsLinkOpensWhenTapped() {
        notice("Doors open at 6:30 PM.", "url" to "http://localhost/user_events/auroras-austin/preferred_entrance")
        val posted: Notification = notifications.allNotifications.single()
        // Posted on its own channel, created with high importance.
        assertEquals("zensadex_messages", posted.channelId)
        assertEquals("Doors open at 6:30 PM.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("zensadex_messages").importance)
        // Sending the content intent is what a tap does; it opens the deep-link screen with the
        // message's url.
        posted.contentIntent.send()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(DeeplinkHandlingActivity::class.java.name to "http://localhost/user_events/auroras-austin/preferred_entrance",
            opened.component!!.className to opened.dataString)
    }

    @Test
    fun eachNotificationGetsTheNextIdSoNoneReplacesAnother() {
        notice("Your tickets are ready.")
        notice("Parking is open.")
        val ids = notifications.activeNotifications.map { it.id }.sorted()
        // Consecutive ids: had both used one id, the second would have replaced the first.
        assertEquals(ids[0] + 1, ids[1])
        // A notice without a url gets no tap action.
        assertNull(notifications.getNotification(ids[1]).contentIntent)
    }

    @Test
    fun chatMessageGoesToSmoochNotToTheTray() {
        receive("smoochNotification" to "true", "message" to "An ambassador replied.")
        assertEquals(listOf("An ambassador replied."), Smooch.getConversation().messages)
        // Nothing reaches the tray for a chat message.
        assertEquals(0, notifications.size())
    }

    @Test
    fun newTokenReachesSmooch() {
        service.onNewToken("device-token-3")
        // The token sits in a private static field, read by reflection with a null receiver.
        val token = Smooch::class.java.getDeclaredField("firebaseCloudMessagingToken").apply { isAccessible = true }
        assertEquals("device-token-3", token.get(null))
    }
}
