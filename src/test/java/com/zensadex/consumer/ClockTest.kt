/*
 * Checks the secure entry clock's time sync. A launch syncs against the local time responder and
 * stores a small offset, and a stored offset shifts now(). A sync with the responder stopped or no
 * active network ends in the FAIL or OFFLINE broadcast. A receiver registered before each test
 * records the outcome of each sync broadcast in arrival order, and nextBroadcast takes them one at
 * a time.
 */
package com.zensadex.consumer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.dranotix.presence.clock.SecureEntryClock
import com.zensadex.consumer.activity.LaunchActivity
import com.zensadex.standin.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.math.abs

class ClockTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("com.dranotix.presence.secure_entry_preferences", Context.MODE_PRIVATE)
    private val broadcasts = mutableListOf<String>()

    @Before
    fun listen() {
        // The clock is a process-wide singleton; here each test is a new app in the same process.
        ReflectionHelpers.setStaticField(SecureEntryClock::class.java, "instance", null)
        val filter = IntentFilter()
        // All three outcomes are heard, so a test fails on the wrong outcome instead of timing out
        // on the one it expected.
        listOf("COMPLETE", "FAIL", "OFFLINE").forEach { filter.addAction("com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_$it") }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Keeps only the text after the last underscore: COMPLETE, FAIL or OFFLINE.
                broadcasts.add(intent.action!!.substringAfterLast('_'))
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun nextBroadcast(seconds: Long = 20): String {
        waitUntil("the clock's broadcast", seconds) { broadcasts.isNotEmpty() }
        return broadcasts.removeAt(0)
    }

    @Test
    fun launchSyncsWithTheTimeServerAndStoresTheOffset() {
        launch(LaunchActivity::class.java)
        assertEquals("COMPLETE", nextBroadcast())
        // The default of Long.MIN_VALUE makes a missing offset fail the check below.
        val offset = prefs.getLong("offset", Long.MIN_VALUE)
        // Against the local responder, the offset should be under a second either way.
        assertTrue("offset $offset", abs(offset) < 1000)
    }

    @Test
    fun storedOffsetCorrectsTheTime() {
        prefs.edit().putLong("offset", 3_600_000L).commit()
        // With a stored offset of 3,600,000 ms, now() must run an hour ahead of the system time,
        // give or take a second.
        val now = SecureEntryClock.getInstance(app).now()!!.time
        assertTrue(abs(now - System.currentTimeMillis() - 3_600_000L) < 1000)
    }

    @Test
    fun syncFailsWhileTheTimeServerIsDown() {
        StandIns.ntpResponder.stop()
        try {
            SecureEntryClock.getInstance(app).syncNow()
            // Waiting for a failed sync gets a longer limit than the default 20 seconds.
            assertEquals("FAIL", nextBroadcast(seconds = 30))
        } finally {
            // Restarted in finally so that later tests can sync again.
            StandIns.ntpResponder.start()
        }
    }

    @Test
    fun syncOfflineSaysSo() {
        // With no active network, syncNow reports offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        SecureEntryClock.getInstance(app).syncNow()
        assertEquals("OFFLINE", nextBroadcast())
    }
}
