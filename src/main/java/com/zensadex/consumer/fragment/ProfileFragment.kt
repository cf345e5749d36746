/*
 * Shows the current user's name, email and phone, along with logout, support-link and
 * version-label controls. In test mode it also adds buttons to delete a stored Uber access token
 * and to force a crash. Buttons are wired in onViewCreated. User data is shown each time the
 * fragment becomes visible: from the user field if it is set, otherwise through loadUser. loadUser
 * first shows the synchronously available current user, then asks the API for a fresh copy and
 * updates the loading state around that request.
 */
package com.zensadex.consumer.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.SnackbarHelper
import com.newrelic.agent.android.NewRelic
import com.uber.sdk.android.core.auth.AccessTokenManager

class ProfileFragment : BaseFragment() {
    private var user: User? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_profile
    }

    /**
     * requireView() works here because the view returned from onCreateView already exists. Button
     * setup runs before the base class's onViewCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(ViewIds.logoutButton).setOnClickListener {
            logout()
        }

        setupSupportLink()
        setupVersionLabel()

        // Extra controls only shown in test mode
        if (AppConfig.testModeEnabled) {
            setupUberDelete()
            setupCrashButton()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onBecameVisible() {
        super.onBecameVisible()

        val thisUser = user
        if (thisUser != null) showUser(thisUser)
        else loadUser()
    }

    /**
     * The host activity must be a RootBottomNavActivity, or this cast throws.
     */
    fun logout() {
        (activity as RootBottomNavActivity).logout()
    }

    /**
     * When a local user exists it is shown at once and loading is non-blocking. Otherwise loading
     * is blocking until the request finishes. Either way the network request always runs.
     */
    private fun loadUser() {
        // Show the locally available user, if any, while the request runs
        val userSync = ZensaDexApi.instance.currentUserSync
        if (userSync != null) {
            showUser(userSync)
            onLoaded(LoadingState.LOADING_NON_BLOCKING)
        } else {
            onLoaded(LoadingState.LOADING_BLOCKING)
        }

        ZensaDexApi.instance.getCurrentUser(object : ResultCallback<User> {
            override fun onSuccess(statusCode: Int, user: User) {
                // The response can arrive after the view is destroyed. Returning early keeps
                // requireView() and view!! from being reached with no view.
                if (isViewGone) return
                onLoaded(LoadingState.NOT_LOADING)
                showUser(user)
            }

            override fun onFailure(error: ZensaDexError) {
                if (isViewGone) return
                onLoaded(LoadingState.NOT_LOADING)
                SnackbarHelper.createErrorSnackbar(view!!, error).show()
            }
        })
    }

    /**
     * Builds the full name as "first last", so "Ada" and "Lovelace" give "Ada Lovelace".
     */
    private fun showUser(user: User) {
        (requireView().findViewById<TextView>(ViewIds.nameLabel)).text = String.format(
            "%s %s",
            user.firstName,
            user.lastName
        )
        (requireView().findViewById<TextView>(ViewIds.emailLabel)).text = user.email
        (requireView().findViewById<TextView>(ViewIds.phoneLabel)).text = user.phoneNumber
    }

    private fun setupSupportLink() {
        requireView().findViewById<Button>(ViewIds.supportLinkButton).setOnClickListener {
            // Opens the support URL from AppConfig in whatever app handles ACTION_VIEW for it.
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.supportUrl))
            startActivity(viewIntent)
        }
    }

    private fun setupVersionLabel() {
        val label = requireView().findViewById<TextView>(ViewIds.versionLabel)
        val versionFormat = getString(R.string.version_string)
        // Fills the first placeholder in the version_string resource with the fixed build text.
        val versionText = String.format(versionFormat, "1.7.6 Build: 901")
        label.text = versionText
    }

    private fun setupCrashButton() {
        // The button is made visible only here, so it appears only in test mode.
        requireView().findViewById<Button>(ViewIds.forceCrashAppButton).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.forceCrashAppButton).setOnClickListener {
            NewRelic.crashNow("Crashed from \"Blue Screen of Death\" button.")
        }
    }

    private fun setupUberDelete() {
        val tokenManager = AccessTokenManager(context!!)

        // The delete button is shown and wired only when a token is stored. Confirming removes the
        // token and hides the button. Cancelling leaves both unchanged.
        if (tokenManager.accessToken != null) {
            requireView().findViewById<Button>(ViewIds.deleteUberToken)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<Button>(ViewIds.deleteUberToken).setOnClickListener {
                createAlertFactory(context!!).forContinueCancel(
                    "Uber",
                    "Delete Uber token?",
                    {
                        tokenManager.removeAccessToken()
                        // The button is looked up again inside the confirm action because that
                        // action runs later, when the dialog is accepted.
                        val button = requireView().findViewById<Button>(ViewIds.deleteUberToken)
                        button.visibility = View.GONE
                    }
                ).show()
            }
        }
    }
}
