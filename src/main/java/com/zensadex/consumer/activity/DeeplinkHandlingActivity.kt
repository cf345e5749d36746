/*
 * Receives view intents for deep-link URLs, keeps the URL as a pending link, and then either
 * navigates to the matching screen stack when a session exists or logs out. Supported paths start
 * with user_events, where TicketsBackStack decides on the slug and page, or with chat. Any other
 * path finishes the activity at once. The pending URL lives in a companion field shared across
 * instances. newIntentFromPending can rebuild an intent from it, and a DeeplinkSessionListener
 * registered on the API clears it once an authed request completes.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.backstack.BackStackBuilder
import com.zensadex.consumer.backstack.HomeBackStack
import com.zensadex.consumer.backstack.TicketsBackStack

class DeeplinkHandlingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // An intent without an action or data has nothing to route.
        if (intent.action == null || intent.data == null) {
            return finish()
        }

        val action = intent.action!!
        val uri = intent.data!!
        if (!isSupportedUri(uri)) {
            return finish()
        }
        // The URL is stored before the auth check, so a link opened while logged out is still kept
        // after logout for a later newIntentFromPending.
        storePendingUrl(action, uri)

        if (SessionManager.instance.isAuthenticated) {
            dispatchDeeplink(action, uri)
        } else {
            ZensaDexApplication.logout()
        }
        // Both branches end here; the activity shows no UI of its own.
        finish()
    }

    private fun dispatchDeeplink(action: String, uri: Uri) {
        // A new listener is registered on every dispatch, and each one removes itself after its
        // first completion.
        ZensaDexApi.instance.addAuthedRequestObserver(DeeplinkSessionListener())
        if (action == Intent.ACTION_VIEW) {
            val path = uri.pathSegments
            resolveHandler(path)?.navigate()
        }
    }

    private fun resolveHandler(pathSegments: List<String>): BackStackBuilder? {
        // Index 0 is present because isSupportedUri already rejected empty paths. For
        // /user_events/abc/seats the slug is abc and the page is seats. Index 1 throws if only
        // user_events is present, which can only reach here if shouldAddBackStack accepted a null
        // slug.
        val topLevel = pathSegments[0]
        return when (topLevel) {
            "user_events" -> {
                val eventSlug = pathSegments[1]
                val page = pathSegments.getOrNull(2)
                val seatsToDisplay = SeatDisplayQuery.ShowSeatsInFirstGroup
                TicketsBackStack(this, eventSlug, page, seatsToDisplay)
            }
            "chat" -> HomeBackStack(this)
            else -> null
        }
    }

    companion object {
        /**
         * Held in memory only, so it is lost when the process ends.
         */
        private var pendingUrl: String? = null

        fun newIntentForUrl(context: Context, urlString: String): Intent {
            val uri = Uri.parse(urlString)
            return newIntent(context, uri)
        }

        fun newIntent(context: Context, uri: Uri): Intent {
            val intent = Intent(context, DeeplinkHandlingActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            return intent
        }

        /**
         * For example, /chat is supported, /other is not, and a bare / has no segments and is
         * rejected.
         */
        fun isSupportedUri(uri: Uri): Boolean {
            val pathSegments = uri.pathSegments
            if (pathSegments.isEmpty()) {
                return false
            }
            return when (pathSegments.first()) {
                "user_events" -> {
                    val eventSlug = pathSegments.getOrNull(1)
                    val page = pathSegments.getOrNull(2)
                    TicketsBackStack.shouldAddBackStack(eventSlug, page)
                }
                "chat" -> true
                else -> false
            }
        }

        /**
         * Only view actions overwrite the field, so a newer link replaces an older pending one.
         */
        fun storePendingUrl(action: String, data: Uri) {
            if (action == Intent.ACTION_VIEW) {
                pendingUrl = data.toString()
            }
        }

        fun hasPendingUrl(): Boolean {
            return pendingUrl != null
        }

        /**
         * Returns null when nothing is pending. It does not clear the field; clearPendingUrl does
         * that.
         */
        fun newIntentFromPending(context: Context): Intent? {
            val url = pendingUrl
            return if (url != null) newIntentForUrl(context, url) else null
        }

        fun clearPendingUrl() {
            pendingUrl = null
        }
    }
}
