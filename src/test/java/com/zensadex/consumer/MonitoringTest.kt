/*
 * Checks the no-internet bar: a failed request while the server is down shows it, a screen opened
 * while offline shows it too, and the next reply removes it.
 */
package com.zensadex.consumer

import android.app.Activity
import com.zensadex.consumer.activity.WebViewActivity
import com.zensadex.standin.StandIns
import io.smooch.ui.ConversationActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MonitoringTest : AppTest() {
    /**
     * Looks for the message in every window's texts, not only the content view.
     */
    private fun Activity.showsNoInternet() = "No internet connection detected." in windowTexts()

    @Test
    fun noInternetBarShowsWhileOfflineAndGoesWithTheNextReply() {
        val home = signIn()
        StandIns.appServer.stop()
        try {
            tapChat(home)
            waitUntil("the no-internet bar") { home.showsNoInternet() }
        } finally {
            StandIns.appServer.start(18080)
        }
        val page = launch(WebViewActivity::class.java,
            WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "http://localhost/ticket_terms"))
        waitUntil("the bar on the next screen") { page.showsNoInternet() }
        tapChat(page)
        // Opening the chat makes a request whose reply clears the bar.
        next(ConversationActivity::class.java)
        waitUntil("the bar to go") { !page.showsNoInternet() }
    }
}
