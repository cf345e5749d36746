/*
 * Redirects a launch either to the main bottom-nav screen or to the login flow, depending on
 * whether SessionManager reports a signed-in session.
 */
package com.zensadex.consumer.activity

import android.app.TaskStackBuilder
import android.os.Bundle
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.api.SessionManager

class AmbassadorChatLauncherActivity : ZensaDexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty)

        if (SessionManager.instance.isAuthenticated) {
            // Start the bottom nav activity with its parent stack
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(RootBottomNavActivity
                            .newIntent(this, true))
                    .startActivities()
        } else {
            // Log out to restart the activity stack
            ZensaDexApplication.logout()
        }
    }
}
