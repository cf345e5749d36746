/*
 * Shows a splash screen, starts monitoring and session upkeep, then after 1500 ms routes to a
 * deeplink, the main screen or login and finishes itself. A launcher intent that arrives in a task
 * already holding activities, without a url extra, finishes at once, so an existing task is not
 * covered by a second splash. The delayed routing is posted to a handler whose pending callbacks
 * are cleared in onDestroy.
 */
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
import com.dranotix.presence.clock.SecureEntryClock

class LaunchActivity : AppCompatActivity() {

    private fun finishIfDuplicate(): Boolean {
        // A url extra counts as a deeplink, so such launches proceed even when the task already
        // has other activities.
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

    /* Create a new Handler */
    private val handler = Handler()

    override fun onDestroy() {
        // A splash left before its delay routes nowhere.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (finishIfDuplicate()) return

        setContentView(R.layout.branded_splash_activity_foreground)

        // Monitoring starts only when a token is configured; a blank token skips it.
        if (AppConfig.newrelicToken.isNotBlank()) {
            NewRelic.enableFeature(FeatureFlag.NetworkRequests);
            NewRelic.withApplicationToken(
                    AppConfig.newrelicToken
            ).start(this.application);
        }

        // The push token is sent again only for signed-in sessions that are flagged as needing
        // upload.
        if (SessionManager.instance.isAuthenticated && SessionManager.instance.deviceTokenNeedsUpload) {
            ZensaDexApplication.refreshPushToken()
        }
        val email = SessionManager.instance.email
        if (email != null) NewRelic.setAttribute("username", email)
        SecureEntryClock.getInstance(this).syncNow()

        handler.postDelayed({
            // The routing decision is read when the delay ends, so session changes made during the
            // 1500 ms are honored. The fade transition applies only to the non-deeplink routes.
            val deeplinkUrl = getDeeplinkUrl()
            if (deeplinkUrl != null) {
                startActivity(DeeplinkHandlingActivity.newIntentForUrl(this@LaunchActivity, deeplinkUrl))
            } else {
                val intent = if (SessionManager.instance.isAuthenticated) {
                    RootBottomNavActivity.newIntent(this@LaunchActivity)
                } else {
                    LoginActivity.createIntent(this@LaunchActivity)
                }
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // finish runs on every route, so Back does not return to the splash.
            finish()
        }, 1500)
    }
}
