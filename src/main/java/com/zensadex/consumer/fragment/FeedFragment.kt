/*
 * Shows the event feed as a paged list in a RecyclerView, driven by the LiveData of
 * EventFeedViewModel. onCreate builds the adapter and view model and observes the paged list,
 * network state and first feed item, so these survive view recreation. onViewCreated attaches the
 * adapter, builds the retry dialog and wires swipe-to-refresh. The click callbacks map a feed
 * item's action or button type to the tickets pager, a TicketsBackStack screen or a URL, and past
 * events are sent to the pager instead.
 */
package com.zensadex.consumer.fragment

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.R
import com.zensadex.consumer.activity.DeeplinkHandlingActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.api.model.FeedItemAction
import com.zensadex.consumer.api.model.FeedItemButton
import com.zensadex.consumer.api.model.FeedItemButtonType
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.backstack.TicketsBackStack
import com.zensadex.consumer.feed.EventFeedViewModel
import com.zensadex.consumer.model.EventBookingData
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.model.NetworkState
import com.zensadex.consumer.model.NetworkStatus
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.ui.FeedItemModel
import com.zensadex.consumer.ui.FeedItemActionListener
import com.zensadex.consumer.ui.adapters.FeedAdapter

class FeedFragment : BaseFragment(), FeedItemActionListener {

    private lateinit var feedItemListAdapter: FeedAdapter
    private lateinit var model: EventFeedViewModel
    private lateinit var loadErrorAlertDialog: AlertDialog

    /**
     * BaseFragment calls this only once a view exists, and onCreate runs before the view is
     * created, so model is always initialised here.
     */
    override fun onBecameVisible() {
        super.onBecameVisible()
        model.loadFirstFeedItem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        feedItemListAdapter = FeedAdapter(this)

        model = ViewModelProviders.of(this).get(EventFeedViewModel::class.java)
        // On each new list, the adapter gets the list, the model fetches the next event and the
        // adapter redraws if the selection changed, and the first entry's tickets are preloaded.
        model.pagedList.observe(this, Observer<PagedList<FeedItemModel>> {
            feedItemListAdapter.submitList(it)

            model.loadNextEventFromServer { oldSelection, newSelection ->
                feedItemListAdapter.notifyIfChanged(oldSelection, newSelection)
            }

            // Preload tickets data if possible.
            it?.firstOrNull()?.seats?.let { seats ->
                loadTickets(seats)
            }
            // Marks index 0 as accessed so the paged list loads data around the top; an empty list
            // has no index 0, so it is skipped.
            if (it != null && it.isNotEmpty()) {
                it.loadAround(0)
            }
        })

        model.networkState.observe(this, Observer<NetworkState> { state ->
            feedItemListAdapter.setLoadState(state)
            // Only FAILED opens the retry dialog; every other state just updates the adapter's
            // load state.
            if (state?.status == NetworkStatus.FAILED) {
                showLoadErrorDialog()
            }
        })

        // Observe the latest feed item.
        model.firstFeedItem.observe(this, Observer<FeedItem> { feedItem ->
            val itemId = feedItemListAdapter
                    .currentList
                    ?.firstOrNull { eventFeed -> eventFeed.hasFeedItem }
                    ?.feedItem?.id
            // Compares the first adapter entry that has a feed item with the newly loaded first
            // item, e.g. current id 5 and loaded id 7 flags new items. If no entry has a feed
            // item, nothing is flagged.
            if (itemId != null && feedItem?.id != itemId) {
                // The first feed item has changed compared to the current one, show an update to the list.
                refreshFeedList()
            }
        })
    }

    /**
     * Only sets the flag and redraws; the list contents stay the same until the user swipes to
     * refresh.
     */
    private fun refreshFeedList() {
        feedItemListAdapter.setHasNewItems(true)
        feedItemListAdapter.notifyDataSetChanged()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_feed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter was created in onCreate, so a recreated view reuses it along with its
        // current list.
        val feedItemsList = requireView().findViewById<RecyclerView>(R.id.feedItemsList)
        feedItemsList.adapter = feedItemListAdapter
        // Built again for each view because it needs the host activity; this throws if the
        // fragment has no activity.
        createErrorDialog()
        observeRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Creates the dialog showing that loading of feed data failed to prompt for retry.
     */
    private fun createErrorDialog() {
        val activity = activity!!
        // The first callback retries through the model; the second only puts the adapter's load
        // state back to runningState() and does not retry.
        loadErrorAlertDialog = createAlertFactory(activity)
                .forContinueCancel(
                        "Error loading feed data",
                        "Would you like to try loading the data again?",
                        "Try again",
                        { model.retry() },
                        { feedItemListAdapter.setLoadState(NetworkState.runningState()) })
                .create()
    }

    /**
     * Observes updates to refresh state and update UI accordingly.
     */
    private fun observeRefresh() {
        // Tied to viewLifecycleOwner so the observer goes away with the view; the swipe layout is
        // looked up again on each update.
        model.refreshState.observe(viewLifecycleOwner, Observer<NetworkState> {
            val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            // The spinner is on only while the state equals runningState().
            swipeRefresh.isRefreshing = (it == NetworkState.runningState())
        })
        // Clears the new-items flag before the refresh, because the refreshed list will include
        // those items.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            feedItemListAdapter.setHasNewItems(false)
            model.refresh()
        }
    }

    private fun showLoadErrorDialog() {
        loadErrorAlertDialog.show()
    }

    /**
     * Used to preload the tickets of the event.
     */
    private fun loadTickets(seats: EventWithUsersSeats) {
        // Nothing here uses the result, because TicketsLoadCallback ignores both outcomes; the
        // call runs only for the loader's own loading.
        val publicEventId = seats.eventSummary.publicIdentifier
        SeatImageLoader.loadEvent(publicEventId, TicketsLoadCallback())
    }

    /**
     * Both methods are empty, so loaded data and errors are dropped.
     */
    class TicketsLoadCallback : SeatImageLoader.LoadCallback {
        override fun onLoaded(ticketsDataBundle: EventBookingData) {
        }

        override fun onError(errors: List<ZensaDexError>) {
        }
    }
    override fun onBrowseEventsClick() {
        val activity = activity
        // Switching tabs works only inside RootBottomNavActivity; with any other host the click
        // does nothing.
        if (activity is RootBottomNavActivity) {
            activity.selectScreen(HomeTab.MORE_EVENTS)
        }
    }

    override fun onLearnMoreClick(position: Int) {
        // The position is not used; every item opens the same page under AppConfig.consumerWebUrl.
        val uri = Uri.parse(AppConfig.consumerWebUrl + "/learn_more")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Positions with no feed item are ignored. Uber and parking actions choose the seat's grouping
     * or the first group, and unlike getTarget they never use the order summary. The intended
     * action needs eventSummary to be non-null.
     */
    override fun onActionClick(position: Int) {
        val feedItem = feedItemListAdapter
                .getFeedItemAt(position)
                ?.feedItem
        if (feedItem != null) {
            when (feedItem.action) {
                FeedItemAction.VIEW_TICKETS -> openTicketsPager(feedItem)
                FeedItemAction.VIEW_UBER_FOR_SEAT, FeedItemAction.VIEW_PARKING_FOR_SEAT -> {
                    handleItemAction(feedItem) {
                        val target = if (feedItem.seatSummary != null) {
                            SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat(feedItem.seatSummary.id)
                        } else {
                            SeatDisplayQuery.ShowSeatsInFirstGroup
                        }
                        TicketsBackStack(context!!,
                                feedItem.eventSummary!!.publicIdentifier,
                                "transport",
                                target
                        ).navigate()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * The link is parsed as it is and handed to whatever app handles ACTION_VIEW.
     */
    override fun onUrlClick(tourPromoLink: String) {
        val uri = Uri.parse(tourPromoLink)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    override fun onNextEventClick() {
        // Always reads the first entry of the current list; if there is no list or that entry has
        // no seats, nothing opens.
        val seats = feedItemListAdapter.currentList?.get(0)?.seats

        if (seats != null) {
            startActivity(TicketsPagerActivity
                    .newIntentForEvent(activity!!, seats))
        }
    }

    override fun onButtonClick(position: Int, feedItemButton: FeedItemButton) {
        // Returns quietly when the position has no feed item.
        val feedItem = feedItemListAdapter
                .getFeedItemAt(position)
                ?.feedItem ?: return

        when (feedItemButton.buttonType) {
            FeedItemButtonType.VIEW_TICKETS -> {
                openTicketsPager(feedItem)
            }
            FeedItemButtonType.TRANSPORTATION_SELECTION,
            FeedItemButtonType.TRANSPORTATION_CLAIM_UBER,
            FeedItemButtonType.TRANSPORTATION_RESERVE_PARKING -> {
                handleItemAction(feedItem) {
                    TicketsBackStack(context!!,
                            feedItem.eventSummary!!.publicIdentifier,
                            "transport",
                            getTarget(feedItem)
                    ).navigate()
                }
            }
            FeedItemButtonType.VIEW_ENTRANCE -> {
                handleItemAction(feedItem) {
                    TicketsBackStack(context!!,
                            feedItem.eventSummary!!.publicIdentifier,
                            "preferred_entrance",
                            getTarget(feedItem)
                    ).navigate()
                }
            }
            FeedItemButtonType.GO_TO_URL -> {
                // GO_TO_URL buttons need a url. Links that DeeplinkHandlingActivity supports stay
                // in the app, and all others go to an outside viewer.
                val uri = Uri.parse(feedItemButton.url!!)
                if (DeeplinkHandlingActivity.isSupportedUri(uri)) {
                    startActivity(DeeplinkHandlingActivity.newIntent(context!!, uri))
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
            // Unrecognized buttons do nothing.
            FeedItemButtonType.UNRECOGNIZED -> {}
        }
    }

    private fun openTicketsPager(feedItem: FeedItem) {
        // Without an event summary there is no event to open, so the click is dropped.
        val eventSummary = feedItem.eventSummary ?: return
        val target = getTarget(feedItem)
        startActivity(TicketsPagerActivity.newIntent(activity!!, eventSummary.publicIdentifier, target))
    }

    private fun getTarget(feedItem: FeedItem): SeatDisplayQuery {
        // Priority is seat grouping, then order id, then first group; for example, an item with
        // both a seat and an order shows the seat's grouping.
        return feedItem.seatSummary?.let { SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat(it.id) }
                ?: feedItem.orderSummary?.let { SeatDisplayQuery.ShowSeatsWithOrderId(it.id) }
                ?: SeatDisplayQuery.ShowSeatsInFirstGroup
    }

    /**
     * For a past event we want to just open the ticket pager instead of the intended feed item action.
     */
    private fun handleItemAction(feedItem: FeedItem, intendedAction: () -> Unit) {
        // A pastEvent of false or null, including a missing event summary, runs the intended
        // action.
        if (feedItem.eventSummary?.pastEvent == true) {
            openTicketsPager(feedItem)
        } else {
            intendedAction()
        }
    }
}
