/*
 * Profile screen tests: the cached user shows first and is replaced once a fresh one arrives, the
 * support button opens its page, and test mode adds controls to delete the Uber token after a
 * confirm and to force a crash. Test mode is switched by writing AppConfig's static field directly
 * and is reset in finally.
 */
package com.zensadex.consumer

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.uber.sdk.android.core.auth.AccessTokenManager
import com.uber.sdk.core.auth.AccessToken
import com.zensadex.consumer.model.HomeTab
import com.zensadex.standin.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class ProfileTest : AppTest() {
    /** Test mode is a setting the app reads once, off as shipped; this turns it on in this run's AppConfig only. */
    private fun setTestMode(on: Boolean) {
        // Reading the property first initializes AppConfig, so its static initializer cannot run
        // later and overwrite the value written below.
        val field = AppConfig::class.java.getDeclaredField("testModeEnabled").also { AppConfig.testModeEnabled }
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // Unsafe writes the boolean straight at the static field's base and offset, whatever the
        // field's modifiers.
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), on)
    }

    @Test
    fun profileShowsTheCachedUserFirstThenAFreshOne() {
        val home = signIn()
        home.selectScreen(HomeTab.PROFILE)
        waitUntil("the user") { home.view<TextView>(R.id.nameLabel).text == "Alex Rivera" }
        assertEquals(listOf("fan@example.com", "+15125550101", "Version 1.7.6 Build: 901"),
            listOf(R.id.emailLabel, R.id.phoneLabel, R.id.versionLabel).map { home.view<TextView>(it).text.toString() })
        // Outside test mode the crash button is hidden.
        assertFalse(home.view<View>(R.id.forceCrashAppButton).isShown)
        synchronized(server) {
            // The signed-in user is the first entry; it is replaced by a copy differing only in
            // first name.
            val fan = server.users.removeAt(0)
            server.users.add(AppState.User(fan.id, fan.email, fan.password, "Alexandra", fan.lastName, fan.phoneNumber,
                fan.authenticationToken, fan.authenticationTokenExpiresAt))
        }
        home.selectScreen(HomeTab.FEED)
        home.selectScreen(HomeTab.PROFILE)
        val name = home.view<TextView>(R.id.nameLabel)
        // Right after returning to the tab the cached name still shows; the fresh one replaces it
        // once the request answers.
        assertEquals("Alex Rivera", name.text)
        waitUntil("the fresh user") { name.text == "Alexandra Rivera" }
    }

    @Test
    fun supportOpensTheSupportPage() {
        val home = signIn()
        home.selectScreen(HomeTab.PROFILE)
        home.view<View>(R.id.supportLinkButton).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://localhost/support", intent.action to intent.dataString)
    }

    @Test
    fun testModeDeletesTheUberTokenAfterAConfirmAndForcesACrash() {
        setTestMode(true)
        try {
            val home = signIn()
            AccessTokenManager(home).setAccessToken(AccessToken("uber-token"))
            home.selectScreen(HomeTab.PROFILE)
            val delete = home.view<View>(R.id.deleteUberToken)
            delete.performClick()
            // Deleting asks first; the positive button confirms.
            assertEquals("Delete Uber token?", alertMessage())
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Runs the work the confirm posted to the main looper before checking the token.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(AccessTokenManager(home).accessToken)
            assertFalse(delete.isShown)
            // Robolectric runs the click on the test thread, so the forced crash surfaces here as
            // the thrown exception.
            val crash = assertThrows(RuntimeException::class.java) { home.view<View>(R.id.forceCrashAppButton).performClick() }
            assertEquals("Crashed from \"Blue Screen of Death\" button.", crash.message)
        } finally {
            setTestMode(false)
        }
    }
}
