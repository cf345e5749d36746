/*
 * Hosts the main home screen, where a bottom navigation bar switches a non-swipable pager between
 * four home tabs. Taps and calls to selectScreen both go through navListener, which asks the pager
 * adapter for the page position of the chosen HomeTab. The companion holds a first-events-load
 * flag that all instances share and that is reset whenever an instance is destroyed. Logout shows
 * a progress dialog, sends a sign-out request with the push token, and then ends the local session
 * whether the request succeeds or fails.
 */
package com.zensadex.consumer.activity

import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.zensadex.consumer.ZensaDexApplication
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.model.response.LogoutResponse
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.ui.MainPagerAdapter
import com.zensadex.consumer.view.NonSwipableViewPager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RootBottomNavActivity : ZensaDexActivity() {

    companion object {
        private const val EXTRA_IMMEDIATELY_LAUNCH_SMOOCH_CHAT = "com.zensadex.consumer.activity.RootBottomNavActivity.EXTRA_IMMEDIATELY_LAUNCH_SMOOCH_CHAT"
        /**
         * Because it lives in the companion, this flag is shared by every instance of the
         * activity, and its value survives after any one instance is gone.
         */
        private var firstEventsLoad: Boolean = true

        @Suppress("SameParameterValue")
        fun newIntent(context: Context, immediatelyLaunchSmoochChat: Boolean = false): Intent
                = Intent(context, RootBottomNavActivity::class.java).apply {
            putExtra(EXTRA_IMMEDIATELY_LAUNCH_SMOOCH_CHAT, immediatelyLaunchSmoochChat)
        }

        fun setFirstEventsLoad(value: Boolean) {
            firstEventsLoad = value
        }

        fun isFirstEventsLoad(): Boolean
                = firstEventsLoad
    }

    /**
     * Returning true tells the bottom bar to highlight the tapped item. Returning false for an
     * unknown id leaves the current selection in place.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_feed -> {
                showFragment(HomeTab.FEED)
                true
            }
            R.id.navigation_event_discovery -> {
                showFragment(HomeTab.MORE_EVENTS)
                true
            }
            R.id.navigation_events -> {
                showFragment(HomeTab.MY_EVENTS)
                true
            }
            R.id.navigation_profile -> {
                showFragment(HomeTab.PROFILE)
                true
            }
            else -> false
        }
    }

    private lateinit var pagerAdapter: MainPagerAdapter

    /**
     * Setting selectedItemId fires navListener, so a change made in code switches the page along
     * the same path as a user tap.
     */
    fun selectScreen(item: HomeTab) {
        findViewById<AppBarLayout>(R.id.zensadexAppbar).setExpanded(true, true)
        animateNavBar(true)
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = when (item) {
            HomeTab.FEED -> R.id.navigation_feed
            HomeTab.MY_EVENTS -> R.id.navigation_events
            HomeTab.MORE_EVENTS -> R.id.navigation_event_discovery
            HomeTab.PROFILE -> R.id.navigation_profile
        }
    }

    /**
     * Passing false switches the page at once, with no smooth-scroll animation.
     */
    private fun showFragment(item: HomeTab) {
        findViewById<NonSwipableViewPager>(R.id.contentViewPager).setCurrentItem(pagerAdapter.getPagePosition(item), false)
    }

    @Suppress("SameParameterValue")
    private fun animateNavBar(show: Boolean) {
        val animator = ValueAnimator()
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 150
        animator.addUpdateListener { anim -> findViewById<BottomNavigationView>(R.id.bottomNavView).translationY = anim.animatedValue as Float }

        // The hidden position is the bar's own height below its resting place. The animation
        // starts from the current translationY, so a bar that has only partly slid out comes back
        // from where it is. For example, with a height of 56 px, it goes from 56 to 0 over 150 ms.
        val end = if (show) 0.0f else findViewById<BottomNavigationView>(R.id.bottomNavView).height.toFloat()

        animator.setFloatValues(findViewById<BottomNavigationView>(R.id.bottomNavView).translationY, end)
        animator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root_bottom_nav)
        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener(navListener)

        // This extra defaults to false, so the ambassador login runs only when newIntent was given
        // true.
        if (intent.getBooleanExtra(EXTRA_IMMEDIATELY_LAUNCH_SMOOCH_CHAT, false)) {
            loginToAmbassador()
        }

        // pagerAdapter is lateinit, so it must be set here before any navigation selection reaches
        // showFragment.
        pagerAdapter = MainPagerAdapter(supportFragmentManager)

        findViewById<NonSwipableViewPager>(R.id.contentViewPager)?.apply {
            adapter = pagerAdapter
        }

        findViewById<LinearLayout>(R.id.amexNavBarBranding).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // This resets the shared flag, so the next instance again sees a first events load.
        firstEventsLoad = true
        super.onDestroy()
    }

    //Logs the user out, showing a progress dialog while the request runs
    fun logout() {
        val dialog = ProgressDialog.show(this, "Logging Out", "")
        val userTokenPushId = FirebaseInstanceId.getInstance().token
        ZensaDexApi.instance.signOut(userTokenPushId, LogoutCallback(dialog))
    }

    /**
     * Both outcomes do the same thing: close the dialog and log out of the application, so a
     * failed request still ends the local session.
     */
    class LogoutCallback(private val dialog: ProgressDialog) : Callback<LogoutResponse> {

        override fun onResponse(call: Call<LogoutResponse>, response: Response<LogoutResponse>) {
            dialog.dismiss()
            ZensaDexApplication.logout()
        }

        override fun onFailure(call: Call<LogoutResponse>, t: Throwable) {
            dialog.dismiss()
            ZensaDexApplication.logout()
        }
    }
}
