/*
 * Presents a sign-in screen that sends the typed email and password to
 * ZensaDexApi.instance.signIn, with attemptLogin and performLogin as the route from the form to
 * the request. On a successful response the callback saves the returned tokens in SessionManager,
 * tags the user in NewRelic, refreshes the push token and then opens either a pending deep link or
 * the root navigation screen before finishing. The loginDialog field is the one piece of state
 * shared between performLogin and onDestroy. Sign-up starts for a result with request code 1, and
 * an OK result closes this screen as well; password reset and the agreement links open web pages
 * under AppConfig.consumerWebUrl.
 */
package com.zensadex.consumer.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.api.model.response.LoginResponse
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.newrelic.agent.android.NewRelic
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    /**
     * Only the latest attempt's dialog is kept here for onDestroy; each attempt's own callback
     * still dismisses the dialog it captured.
     */
    private var loginDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Covers both a hardware Enter key and the soft keyboard's Done action; returning true
        // marks the event as handled.
        passwordInput.setOnEditorActionListener { textView, actionId, keyEvent ->
            // Enter key: swallow the press, log in on release
            if (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.action == MotionEvent.ACTION_DOWN) {
                    return@setOnEditorActionListener true
                }
                if (keyEvent.action == MotionEvent.ACTION_UP) {
                    attemptLogin()
                    return@setOnEditorActionListener true
                }
            }
            // Reached when the key event is null, as with soft keyboards, or when an Enter event's
            // action is neither down nor up.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                return@setOnEditorActionListener true
            }
            false
        }
        loginButton.setOnClickListener { attemptLogin() }
        signUpButton.setOnClickListener { openSignUp() }
        forgotPasswordButton.setOnClickListener { openPasswordReset() }
        setupAgreementText()
    }

    private fun setupAgreementText() {
        val termsUrl = AppConfig.consumerWebUrl + "/terms"
        val privacyPolicyUrl = AppConfig.consumerWebUrl + "/privacy"
        val cookiePolicyUrl = AppConfig.consumerWebUrl + "/cookies"
        // The <br> puts the three links on a second line, and each URL is placed directly into its
        // href attribute.
        val terms = "By signing in, you agree to our<br><a href=\"${termsUrl}\">Terms</a>, <a href=\"${privacyPolicyUrl}\">Privacy Policy</a>, and <a href=\"${cookiePolicyUrl}\">Cookie Policy</a>."

        var result: Spanned? = null

        // FROM_HTML_MODE_LEGACY is used from API 24 on; older releases use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(terms, Html.FROM_HTML_MODE_LEGACY)
        } else {
            result = Html.fromHtml(terms)
        }

        loginAgreement.text = result
        // Without LinkMovementMethod the anchors would render as styled text but would not respond
        // to taps.
        loginAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The text is sent as typed, with no trimming or empty check, so blank fields still reach the
     * server.
     */
    fun attemptLogin() {
        var email = emailInput.text.toString()
        var password = passwordInput.text.toString()

        performLogin(email, password)
    }

    private fun performLogin(email: String, password: String) {
        // Every path through the callback dismisses this dialog, so it cannot stay on screen after
        // a response or failure; onDestroy dismisses it with the screen.
        val loginDialog = ProgressDialog.show(this, "Logging In", "")
        this.loginDialog = loginDialog
        val callback = object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                loginDialog.dismiss()
                if (response.isSuccessful) {
                    // A successful response must carry a body, a user and all three token fields;
                    // if any is null, the !! here throws.
                    val body = response.body()!!
                    val email = body.user!!.email
                    val sessionManager = SessionManager.instance
                    // The session is stored before the push token is registered and before the
                    // next screen starts.
                    sessionManager.save(
                        email,
                        body.authenticationToken!!,
                        body.authenticationTokenExpiration!!,
                        body.sessionToken!!
                    )

                    // This email comes from the response body and shadows the parameter, so the
                    // server's value is what gets stored and reported.
                    NewRelic.setAttribute("username", email)

                    ZensaDexApplication.refreshPushToken()
                    navigateToHome()
                } else {
                    // A 401 is reported as bad credentials. Any other error status gets the
                    // generic retry message. A closed screen shows no alert.
                    if (isDestroyed) return
                    if (response.code() == 401) {
                        createAlertFactory(this@LoginActivity)
                            .okay("Unable to login", "Invalid email or password.")
                            .show()
                    } else {
                        createAlertFactory(this@LoginActivity)
                            .okay(
                                "Unable to login",
                                "We were not able to log you in. Please try again."
                            )
                            .show()
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                loginDialog.dismiss()
                if (isDestroyed) return
                createAlertFactory(this@LoginActivity)
                    .okay("Unable to login", "We were not able to log you in. Please try again.")
                    .show()
            }
        }

        ZensaDexApi.instance.signIn(email, password, callback)
    }

    /**
     * Dismissing here keeps a still-showing dialog from outliving its window when the screen
     * closes mid-request.
     */
    override fun onDestroy() {
        loginDialog?.dismiss()
        super.onDestroy()
    }

    private fun openSignUp() {
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(CreateUserActivity.newIntent(this), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result leaves the login screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    private fun openPasswordReset() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.consumerWebUrl + "/password_reset_emails/new"))
        startActivity(intent)
    }

    fun navigateToHome() {
        // A pending deep link takes priority over the default home screen.
        if (DeeplinkHandlingActivity.hasPendingUrl()) {
            startActivity(DeeplinkHandlingActivity.newIntentFromPending(this))
        } else {
            startActivity(RootBottomNavActivity.newIntent(this@LoginActivity))
        }

        // Called right after startActivity so the fade applies to this transition; finish then
        // removes the login screen from the back stack.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
