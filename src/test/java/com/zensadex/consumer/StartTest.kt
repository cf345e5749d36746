package com.zensadex.consumer

import android.os.Looper
import com.zensadex.consumer.activity.LaunchActivity
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun signOut() = SessionManager.instance.clear()

    @Test
    fun signedOutStartLandsOnLogin() {
        assertEquals(LoginActivity::class.java.name, routedScreen())
    }

    @Test
    fun signedInStartLandsOnBottomNavigation() {
        val inTenDays = Date(System.currentTimeMillis() + 10 * 24 * 3600 * 1000L)
        SessionManager.instance.save("fan@example.com", "auth-token", inTenDays, "session-token")
        assertEquals(RootBottomNavActivity::class.java.name, routedScreen())
    }

    private fun routedScreen(): String {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return shadowOf(launch).nextStartedActivity.component!!.className
    }
}
