package com.zensadex.consumer

import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.api.SessionManager
import android.widget.EditText
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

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
}
