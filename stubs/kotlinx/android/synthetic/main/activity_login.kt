// Stands in for the code the Kotlin Android Extensions plugin generated for layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zensadex.consumer.R

val Activity.emailInput: EditText get() = findViewById(R.id.emailInput)
val Activity.passwordInput: EditText get() = findViewById(R.id.passwordInput)
val Activity.loginButton: Button get() = findViewById(R.id.loginButton)
val Activity.signUpButton: Button get() = findViewById(R.id.signUpButton)
val Activity.forgotPasswordButton: Button get() = findViewById(R.id.forgotPasswordButton)
val Activity.loginAgreement: TextView get() = findViewById(R.id.loginAgreement)
