/*
 * Shows a sign-up form, sends its fields to the sign-up API, and on success stores the returned
 * session and opens the home screen. onCreate wires the sign-up button to readInputsAndSignUp and
 * fills the agreement text with links built from AppConfig.consumerWebUrl. readInputsAndSignUp
 * collects five fields and passes them to registerUser. registerUser shows a progress dialog while
 * ZensaDexApi.signUp runs. Its callback either saves the session and calls goToHome, which
 * finishes this activity with RESULT_OK, or shows an alert with the error's first message.
 */
package com.zensadex.consumer.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.LoginResponse
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.ui.IntlPhoneInputZensaDex
import com.newrelic.agent.android.NewRelic

class CreateUserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_user)

        findViewById<IntlPhoneInputZensaDex>(ViewIds.phoneNumberInput).setEmptyDefault(null)
        findViewById<Button>(ViewIds.signUpButton).setOnClickListener { readInputsAndSignUp() }

        setupTermsText()
    }

    private fun setupTermsText() {
        // The base URL is used as given, and each fixed path, leading slash included, is appended
        // straight after it.
        val termsUrl = AppConfig.consumerWebUrl + "/terms"
        val privacyPolicyUrl = AppConfig.consumerWebUrl + "/privacy"
        val cookiePolicyUrl = AppConfig.consumerWebUrl + "/cookies"
        val termsText = StringBuilder()
            .append("By signing up, you agree to our<br>")
            .append("<a href=\"").append(termsUrl).append("\">Terms</a>, ")
            .append("<a href=\"").append(privacyPolicyUrl).append("\">Privacy Policy</a>, and ")
            .append("<a href=\"").append(cookiePolicyUrl).append("\">Cookie Policy</a>.")
            .toString()
        // The flags overload of Html.fromHtml exists from API 24. Older
        // versions need the deprecated single-argument form.
        val termsTextHtml = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(termsText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(termsText)
        }
        findViewById<TextView>(ViewIds.loginAgreement).text = termsTextHtml
        // The parsed text carries link spans, but taps on them do nothing unless this movement
        // method is set on the TextView.
        findViewById<TextView>(ViewIds.loginAgreement).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun readInputsAndSignUp() {
        // The elvis fallback turns a null Editable into an empty string, so signUp always receives
        // non-null values. No trimming or validation happens here, so blank fields are sent as
        // they are.
        val emailInputText = findViewById<EditText>(ViewIds.emailInput).text?.toString() ?: ""
        val passwordInputText = findViewById<EditText>(ViewIds.passwordInput).text?.toString() ?: ""
        val firstNameInputText = findViewById<EditText>(ViewIds.firstNameInput).text?.toString() ?: ""
        val lastNameInputText = findViewById<EditText>(ViewIds.lastNameInput).text?.toString() ?: ""
        val phoneNumberInputText = findViewById<IntlPhoneInputZensaDex>(ViewIds.phoneNumberInput).text?.toString() ?: ""
        registerUser(emailInputText, passwordInputText, firstNameInputText, lastNameInputText, phoneNumberInputText)
    }

    private fun registerUser(email: String, password: String, firstName: String, lastName: String, phone: String) {
        // The dialog is dismissed on failure, and on success before the activity finishes.
        val progressDialog = ProgressDialog.show(this, "Signing up...", "")
        val callback = object: ResultCallback<LoginResponse> {
            override fun onSuccess(statusCode: Int, response: LoginResponse) {
                progressDialog.dismiss()
                // A successful response must carry the user and all three token fields. The !!
                // assertions throw a NullPointerException if any is missing, and by then the
                // dialog has already been dismissed.
                val userEmail = response.user!!.email
                // The session is saved before the push token refresh and the navigation, so both
                // run with the new session already stored.
                SessionManager.instance.save(userEmail, response.authenticationToken!!, response.authenticationTokenExpiration!!, response.sessionToken!!)
                NewRelic.setAttribute("username", userEmail)
                ZensaDexApplication.refreshPushToken()
                goToHome()
            }

            override fun onFailure(error: ZensaDexError) {
                progressDialog.dismiss()
                // The qualified this is needed because a bare this inside the object expression
                // refers to the callback, not the activity.
                createAlertFactory(this@CreateUserActivity).okay("Unable to sign up", error.firstMessage).show()
            }
        }

        ZensaDexApi.instance.signUp(email, password, firstName, lastName, phone, callback)
    }

    /**
     * The home screen is started first so the fade transition applies to that switch. RESULT_OK
     * lets a caller that started this screen for a result see success, and finish keeps Back from
     * returning to the form.
     */
    fun goToHome() {
        val intent = RootBottomNavActivity.newIntent(this)
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    companion object {
        /**
         * The intent carries no extras, so the form always opens empty.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CreateUserActivity::class.java)
        }
    }
}
