package com.zensadex.consumer.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.api.SessionManager
import com.newrelic.agent.android.FeatureFlag
import com.newrelic.agent.android.NewRelic
import com.dranotix.presence.clock.e

class LaunchActivity : AppCompatActivity() {

    /**
     * A launcher ACTION_MAIN intent that is not the task root is a repeat launch into an already
     * running task. It is closed unless it carries a deeplink URL.
     */
    private fun finishIfDuplicate(): Boolean {
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN && !hasDeeplink()) {
            finish()
            return true
        }
        return false
    }

    private fun hasDeeplink(): Boolean {
        return getDeeplinkUrl() != null
    }

    private fun getDeeplinkUrl(): String? {
        return if (intent.extras?.containsKey(KEY_URL) == true) {
            intent.getStringExtra(KEY_URL)
        } else {
            null
        }
    }

    companion object {
        private const val KEY_URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here keeps a duplicate from inflating the splash or scheduling navigation
        // after finish.
        if (finishIfDuplicate()) return

        setContentView(R.layout.branded_splash_activity_foreground)

        // New Relic starts only when a token is configured.
        if (AppConfig.getNewrelicToken().isNotBlank()) {
            NewRelic.enableFeature(FeatureFlag.NetworkRequests);
            NewRelic.withApplicationToken(
                    AppConfig.getNewrelicToken()
            ).start(this.application);
        }

        if (SessionManager.getInstance().isAuthenticated && SessionManager.getInstance().isDeviceTokenNeedsUpload) {
            ZensaDexApplication.createMessageChannel()
        }
        val email = SessionManager.getInstance().email
        if (email != null) NewRelic.setAttribute("username", email)
        e.a(this).b()

        /* Create a new Handler */
        val handler = Handler()
        // After the 1500 ms splash, a deeplink wins over the normal route. Authenticated users go
        // to the main screen, others to login. The splash finishes in every case so Back never
        // returns to it.
        handler.postDelayed({
            val deeplinkUrl = getDeeplinkUrl()
            if (deeplinkUrl != null) {
                startActivity(DeeplinkHandlingActivity.newIntent(this@LaunchActivity, deeplinkUrl))
            } else {
                val intent = if (SessionManager.getInstance().isAuthenticated) {
                    RootBottomNavActivity.newIntent(this@LaunchActivity)
                } else {
                    LoginActivity.newIntent(this@LaunchActivity)
                }
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            finish()
        }, 1500)
    }
}
