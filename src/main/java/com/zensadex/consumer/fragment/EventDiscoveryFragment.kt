/*
 * Fetches event discovery items from the API each time the fragment becomes visible and shows them
 * as swipeable cards, one EventDiscoveryItemFragment per item. Control runs from onBecameVisible
 * to fetchEvents, then through the async callback to showEvents, which builds a new adapter for
 * every response and reattaches the page indicator. The loading state passed to fetchEvents stays
 * shown until the callback resets it to NOT_LOADING, on both success and failure.
 */
package com.zensadex.consumer.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zensadex.consumer.R
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.EventDiscoveryItem
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.EventDiscoveryItemsResponse
import com.zensadex.consumer.util.dpToPx
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.SnackbarHelper

class EventDiscoveryFragment : BaseFragment() {
    private var pagerAdapter: EventsPagerAdapter? = null

    override fun getLayoutResId() = R.layout.fragment_event_discovery

    override fun onBecameVisible() {
        super.onBecameVisible()
        fetchEvents(LoadingState.LOADING_BLOCKING)
    }

    private fun fetchEvents(loadingState: LoadingState) {
        onLoaded(loadingState)
        ZensaDexApi.instance.getEventDiscoveryItemsAsync(
            object : ResultCallback<EventDiscoveryItemsResponse> {
                override fun onSuccess(
                    code: Int,
                    eventDiscoveryItemsResponse: EventDiscoveryItemsResponse
                ) {
                    // The response can arrive after the view is gone, so both callbacks return
                    // early and leave the view and loading state untouched.
                    if (isViewGone) return
                    onLoaded(LoadingState.NOT_LOADING)

                    showEvents(eventDiscoveryItemsResponse.eventDiscoveryItems)
                }

                override fun onFailure(error: ZensaDexError) {
                    if (isViewGone) return
                    onLoaded(LoadingState.NOT_LOADING)
                    SnackbarHelper.createErrorSnackbar(this@EventDiscoveryFragment.view!!, error).show()
                }
            }
        )
    }

    private fun showEvents(eventDiscoveryItems: List<EventDiscoveryItem>) {
        pagerAdapter = EventsPagerAdapter(childFragmentManager, eventDiscoveryItems)
        val itemsPager: ViewPager = requireView().findViewById(R.id.eventDiscoveryItemsPager)
        // Setting an adapter resets the pager to page 0, so the current index is read first and
        // restored afterwards; a refetch that is showing page 2 stays on page 2, clamped if the
        // new list is shorter.
        val currentItem = itemsPager.currentItem
        itemsPager.adapter = pagerAdapter
        itemsPager.currentItem = currentItem
        val pageIndicator: TabLayout = requireView().findViewById(R.id.ticketsPageIndicator)
        // With autoRefresh set to true, the indicator tabs are rebuilt from the adapter's count
        // whenever the adapter changes.
        pageIndicator.setupWithViewPager(itemsPager, true)
        // Turning off clipping and padding each side by 28dp lets neighbouring pages show at the
        // edges, with a 2dp gap between pages.
        itemsPager.clipToPadding = false
        itemsPager.setPadding(28.dpToPx(), 0, 28.dpToPx(), 0)
        itemsPager.pageMargin = 2.dpToPx()
    }

    private class EventsPagerAdapter(
        fm: FragmentManager,
        private val eventItems: List<EventDiscoveryItem>
    ) :
        // A state adapter removes its pages when the pager drops it, so a refetch's new adapter
        // builds fresh pages instead of finding the old ones by position.
        FragmentStatePagerAdapter(fm) {
        private val fragmentsByPosition: HashMap<Int, EventDiscoveryItemFragment> = hashMapOf()

        override fun getCount(): Int {
            return eventItems.size
        }

        /**
         * The item is set before the page is returned, so it is present when the page's view is
         * bound.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = EventDiscoveryItemFragment()
            fragment.eventDiscoveryItem = eventItems[position]

            fragmentsByPosition[position] = fragment
            return fragment
        }
    }
}
