/*
 * Shows one web page whose address comes in as an intent extra, using the toolbar and chat setup
 * inherited from ZensaDexActivity. createIntent stores the URL under EXTRA_URL, and onStart reads
 * it back and loads it into the webview after onCreate has set the layout. The chat menu appears
 * only for an authenticated session, and the up arrow acts as a plain back press.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.SessionManager

class WebViewActivity : ZensaDexActivity() {

    companion object {
        val EXTRA_URL = "com.zensadex.consumer.activity.WebViewActivity.EXTRA_URL"

        fun createIntent(context: Context, urlString: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, urlString)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
    }

    override fun onStart() {
        super.onStart()

        // show the back arrow
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // load the url
        (findCachedViewById(ViewIds.webview) as WebView).loadUrl(intent.getStringExtra(EXTRA_URL))
    }

    /**
     * Returning false keeps the options menu hidden, so signed-out users get no chat action.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (SessionManager.instance.isAuthenticated) {
            menuInflater.inflate(R.menu.chat_options, menu)
            return true
        }

        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Handled here rather than by the base class, which would use NavUtils
                // up-navigation to a declared parent instead of returning to the calling screen.
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}
