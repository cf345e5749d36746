/*
 * Base activity that gives every screen a toolbar, cached view lookups, capped font scaling, a
 * no-internet snackbar, loading indicators and a chat entry point. onCreate clamps the font scale,
 * and onStart installs the toolbar from the layout, so a subclass must call setContentView in its
 * own onCreate before onStart runs. viewCache, progressDialog and loadStatus are per-activity
 * state. The chat action runs loginToAmbassador, which fetches the current user from the API.
 * SmoochLoginCallback then logs in to Smooch, logs out and back in, or opens the conversation
 * directly.
 */
package com.zensadex.consumer.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.util.nullIfBlank
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.SnackbarHelper
import io.smooch.core.Smooch
import io.smooch.core.SmoochCallback
import io.smooch.core.User as SmoochUser
import io.smooch.ui.ConversationActivity

open class ZensaDexActivity : AppCompatActivity() {

    /**
     * Created on the first lookup and keyed by view id. A null result is stored, but a null entry
     * triggers a fresh lookup, so a view that was missing earlier can still be found later.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var progressDialog: ProgressDialog? = null
    private var loadStatus = LoadingState.NOT_LOADING

    // looks a view up once and reuses it on later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * getChildAt(0) returns the root of whatever layout the subclass passed to setContentView.
     */
    protected fun getContentRoot(): View {
        // grab the root view for the content portion of the activity
        val contentRoot = findViewById<View>(android.R.id.content) as ViewGroup
        // grab its first child
        return contentRoot.getChildAt(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // font scales above the supported maximum are clamped down to it
        limitFontScale(resources.configuration)
    }

    override fun onStart() {
        super.onStart()

        // set the toolbar as the action bar
        setSupportActionBar(findCachedViewById(ViewIds.zensadexToolbar) as Toolbar?)

        // don't display the title on the toolbar
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // show an up arrow if there is an appropriate parent activity
        if (NavUtils.getParentActivityName(this) != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        SnackbarHelper.showNoInternetSnackbar(getContentRoot())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_options, menu)
        return true
    }

    /**
     * Home and chat are consumed by returning true at the end; only other ids go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
            }
            R.id.action_chat -> {
                loginToAmbassador()
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun limitFontScale(configuration: Configuration) {
        // Example: fontScale 1.5 with density 2.0 becomes fontScale 1.3 and scaledDensity 2.6, so
        // sp text is drawn as if at 1.3.
        if (configuration.fontScale > 1.3f) {
            Log.w("ZensaDexActivity", "Font scale unsupported. scaling down to ${1.3f}")
            configuration.fontScale = 1.3f

            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the display before scaledDensity is recomputed from the
            // clamped scale.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * This dialog is passed to the callback, and each of its outcome paths dismisses it.
     */
    protected fun loginToAmbassador() {
        val dialog = ProgressDialog.show(this, "Connecting to a Brightpath Ambassador", "")
        ZensaDexApi.instance.getCurrentUser(SmoochLoginCallback(dialog))
    }

    //Loading spinner toggling functions
    val isLoading get() = loadStatus.isLoading()

    /**
     * One dialog is built on the first call and reused. Blocking mode hides the inline spinner and
     * shows the dialog. Non-blocking mode swaps the dialog for the inline bar. Not loading hides
     * both. The bar lookup uses a safe call, so layouts without indeterminateProgressBar are fine.
     */
    fun setLoadStatus(newPageLoadStatus: LoadingState) {
        loadStatus = newPageLoadStatus
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setTitle("Loading...")
        }
        when(loadStatus) {
            LoadingState.LOADING_BLOCKING ->  {
                findViewById<View>(R.id.indeterminateProgressBar)?.visibility = View.GONE
                progressDialog!!.show()
            }
            LoadingState.LOADING_NON_BLOCKING -> {
                progressDialog!!.dismiss()
                findViewById<View>(R.id.indeterminateProgressBar)?.visibility = View.VISIBLE
            }
            LoadingState.NOT_LOADING -> {
                progressDialog!!.dismiss()
                findViewById<View>(R.id.indeterminateProgressBar)?.visibility = View.GONE
            }
        }
    }

    /**
     * This dialog is separate from the activity's progressDialog field that setLoadStatus uses.
     */
    inner class SmoochLoginCallback(val progressDialog: ProgressDialog) : ResultCallback<User> {
        override fun onSuccess(code: Int, user: User) {

            // Copies the profile fields onto Smooch's current user before opening the conversation
            // screen.
            fun showConversation() {
                progressDialog.dismiss()
                val smoochUser = SmoochUser.getCurrentUser()
                smoochUser.firstName = user.firstName
                smoochUser.lastName = user.lastName
                smoochUser.email = user.email
                ConversationActivity.show(this@ZensaDexActivity)
            }

            fun loginToSmooch() {
                // An error that nullIfBlank maps to null counts as success and opens the
                // conversation; any other error dismisses the dialog and shows the generic chat
                // error.
                val onComplete = SmoochCallback { response ->
                    if (response.error.nullIfBlank() != null) {
                        progressDialog.dismiss()
                        SnackbarHelper.createSnackbar(
                                findViewById(android.R.id.content),
                                getString(R.string.generic_chat_launch_error_message))
                                .show()
                    } else {
                        showConversation()
                    }
                }

                // A user with no smoochJwt gets Smooch's error, and with it the chat error snackbar.
                Smooch.login(user.id.toString(), user.smoochJwt, onComplete)
            }

            // Example: if Smooch holds user "42" and the API returns id 7, "7" differs from "42",
            // so login runs as "7" without logging out first.
            if (SmoochUser.getCurrentUser().userId != user.id.toString()) {
                //Smooch is not logged in with the current user at all.
                loginToSmooch()
            } else if (Smooch.getConversation()?.messages.isNullOrEmpty()) {
                //The user is signed in but the user has no conversation so log them out and back in.
                Smooch.logout({ loginToSmooch() })
            } else {
                //The user is signed in and has a conversation
                showConversation()
            }
        }

        /**
         * An API failure skips Smooch entirely: it dismisses the dialog and shows a snackbar built
         * from the error.
         */
        override fun onFailure(error: ZensaDexError) {
            progressDialog.dismiss()
            SnackbarHelper.createErrorSnackbar(findViewById(android.R.id.content), error).show()
        }

        override fun isError(error: ZensaDexError): Boolean = super.isError(error)

    }
}
