/*
 * Checks where LaunchActivity sends the app on start: to login when no session is saved, to the
 * bottom navigation when a valid session is saved, and to DeeplinkHandlingActivity when a "url"
 * extra is given. routed builds the launch screen, lets the main looper run its delayed work, and
 * returns the activity that LaunchActivity started.
 */
package com.zensadex.consumer

import android.content.Intent
import android.os.Looper
import com.zensadex.consumer.activity.DeeplinkHandlingActivity
import com.zensadex.consumer.activity.LaunchActivity
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

class StartTest : AppTest() {
    private fun routed(intent: Intent? = null): Intent {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        // Runs 1.5 seconds of simulated main-looper time so that routing posted with a delay also
        // fires; if nothing was started, nextStartedActivity is null and the caller's component!!
        // fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return shadowOf(launch).nextStartedActivity
    }

    @Test
    fun signedOutStartLandsOnLogin() {
        assertEquals(LoginActivity::class.java.name, routed().component!!.className)
    }

    @Test
    fun signedInStartLandsOnBottomNavigation() {
        // Ten days from now is well beyond the margin in which SessionManager already treats a
        // session as expired.
        val inTenDays = Date(System.currentTimeMillis() + 10 * 24 * 3600 * 1000L)
        SessionManager.instance.save("fan@example.com", "auth-token", inTenDays, "session-token")
        assertEquals(RootBottomNavActivity::class.java.name, routed().component!!.className)
    }

    @Test
    fun notificationLinkIsOpened() {
        // The link is carried in an extra on a plain ACTION_MAIN intent, so it must reappear as
        // the data of the started DeeplinkHandlingActivity.
        val next = routed(Intent(Intent.ACTION_MAIN).putExtra("url", "http://localhost/chat"))
        assertEquals(DeeplinkHandlingActivity::class.java.name to "http://localhost/chat", next.component!!.className to next.dataString)
    }
}
