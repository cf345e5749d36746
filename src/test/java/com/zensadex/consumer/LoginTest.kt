/*
 * Sign-in tests on the login screen: a good sign-in authenticates the session, a wrong password
 * shows the server's refusal in an alert, and closing the screen mid-request takes its progress
 * dialog down and shows no alert later.
 */
package com.zensadex.consumer

import android.app.ProgressDialog
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.api.SessionManager
import android.widget.EditText
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    @Test
    fun logInOpensHome() {
        signIn()
        assertTrue(SessionManager.instance.isAuthenticated)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = launch(LoginActivity::class.java)
        login.view<EditText>(R.id.emailInput).setText("fan@example.com")
        login.view<EditText>(R.id.passwordInput).setText("nope")
        login.view<View>(R.id.loginButton).performClick()
        assertEquals("Invalid email or password.", alertMessage())
    }

    @Test
    fun screenClosedDuringSignInTakesItsDialogAndShowsNoAlert() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        screen.get().view<EditText>(R.id.emailInput).setText("fan@example.com")
        screen.get().view<EditText>(R.id.passwordInput).setText("nope")
        // The block runs while the gateway answers 401; waiting for calls to reach 1 means the
        // refusal comes back only after the screen was destroyed.
        gateway(401) { calls ->
            screen.get().view<View>(R.id.loginButton).performClick()
            screen.pause().stop().destroy()
            // The progress dialog is already gone once the screen is destroyed, before any answer.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            waitUntil("the answer") { calls.get() == 1 }
            settle()
        }
        // ProgressDialog is an AlertDialog, so finding it still the latest proves no error alert
        // was built after the answer.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is ProgressDialog)
    }
}
