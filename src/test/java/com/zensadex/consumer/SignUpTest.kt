/*
 * Fills in CreateUserActivity's sign-up form with fixed values, changing only the first name. A
 * blank first name must show the server's first validation message as an alert. A filled-in form
 * must open the bottom navigation with a saved session and create the user on the server. The
 * ten-digit phone number typed in is expected to be stored with a +1 prefix.
 */
package com.zensadex.consumer

import android.widget.Button
import android.widget.EditText
import com.zensadex.consumer.activity.CreateUserActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignUpTest : AppTest() {
    /**
     * Fills in every field and taps sign-up without waiting; each caller then waits on its own
     * result, either an alert or the next activity.
     */
    private fun signUp(firstName: String): CreateUserActivity {
        val screen = launch(CreateUserActivity::class.java)
        screen.view<EditText>(R.id.emailInput).setText("new.fan@example.com")
        screen.view<EditText>(R.id.passwordInput).setText("secret99")
        screen.view<EditText>(R.id.firstNameInput).setText(firstName)
        screen.view<EditText>(R.id.lastNameInput).setText("Fan")
        screen.view<EditText>(R.id.intlPhoneNumber).setText("5551234567")
        screen.view<Button>(R.id.signUpButton).performClick()
        return screen
    }

    @Test
    fun blankFieldShowsTheServersFirstError() {
        signUp(firstName = "")
        assertEquals("First name can't be blank", alertMessage())
    }

    @Test
    fun signUpOpensHome() {
        signUp(firstName = "New")
        next(RootBottomNavActivity::class.java)
        assertTrue(SessionManager.instance.isAuthenticated)
        // The !! fails the test if the server stored no user under that address.
        val user = synchronized(server) { server.userByEmail("new.fan@example.com")!! }
        assertEquals("New" to "+15551234567", user.firstName to user.phoneNumber)
    }
}
