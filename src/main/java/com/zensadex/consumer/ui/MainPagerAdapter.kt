/*
 * Supplies the four home tabs to a view pager, mapping each HomeTab to a fixed page position and
 * creating that tab's fragment on request.
 */
package com.zensadex.consumer.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zensadex.consumer.fragment.EventDiscoveryFragment
import com.zensadex.consumer.fragment.EventsFragment
import com.zensadex.consumer.fragment.FeedFragment
import com.zensadex.consumer.fragment.ProfileFragment
import com.zensadex.consumer.model.HomeTab

/**
 * Adapter providing one fragment per [HomeTab].
 */
class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Every page has an empty title.
     */
    override fun getPageTitle(position: Int) = ""

    /**
     * Any HomeTab other than these four throws.
     */
    fun getPagePosition(tab: HomeTab): Int {
        return when (tab) {
            HomeTab.FEED -> 0
            HomeTab.MY_EVENTS -> 1
            HomeTab.MORE_EVENTS -> 2
            HomeTab.PROFILE -> 3
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Positions come from getPagePosition, so tab order is set in one place; each call builds a
     * new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            getPagePosition(HomeTab.MY_EVENTS) -> EventsFragment()
            getPagePosition(HomeTab.MORE_EVENTS) -> EventDiscoveryFragment()
            getPagePosition(HomeTab.PROFILE) -> ProfileFragment()
            getPagePosition(HomeTab.FEED) -> FeedFragment()
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Must match the four positions mapped in getPagePosition.
     */
    override fun getCount(): Int {
        return 4
    }

}
