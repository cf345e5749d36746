/*
 * Shows the user's events with seats: the first event in a featured card, the others in a list, or
 * a no-events layout when there are none. Each time the fragment becomes visible, loadEvents hides
 * all content, renders any cached response synchronously, then requests fresh data and renders
 * again when it arrives. On the app's first events load, an empty response switches to the
 * more-events tab. Tapping the featured card or a list row opens TicketsPagerActivity for that
 * event.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.EventSummary
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.response.EventsWithUsersSeatsResponse
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.nullIfBlank
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.ui.adapters.ResultCallback as ResultListener
import com.zensadex.consumer.model.EventBookingData
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.SnackbarHelper
import com.zensadex.consumer.ui.adapters.EventListAdapter
import java.util.Locale

class EventsFragment : BaseFragment() {
    /**
     * Created in onViewCreated with an ArrayList that updateRestOfEvents later changes in place.
     */
    private lateinit var futureEventsAdapter: EventListAdapter

    // MUTABLE STATE
    private var featuredEvent: EventWithUsersSeats? = null

    /**
     * Holds a subList view of the latest response's list, starting after the featured event.
     */
    private lateinit var restOfEvents: List<EventWithUsersSeats>
    override fun getLayoutResId() = R.layout.fragment_events

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each list row reports its event here, and that event opens in TicketsPagerActivity.
        futureEventsAdapter = EventListAdapter(
            ArrayList<EventWithUsersSeats>(), object : ResultListener<EventWithUsersSeats?> {
                override fun onResult(result: EventWithUsersSeats?) {
                    startActivity(
                        TicketsPagerActivity.newIntentForEvent(this@EventsFragment.activity!!, result!!)
                    )
                }
            }
        )
        val ticketsList = requireView().findViewById<RecyclerView>(R.id.ticketsList)
        ticketsList.adapter = futureEventsAdapter
        val topLevelEventsOnSaleButton : View = requireView().findViewById<View>(R.id.topLevelEventsOnSaleButton)
        val inlineEventsOnSaleButton : View = requireView().findViewById<View>(R.id.inlineEventsOnSaleButton)
        // Both on-sale buttons lead to the same more-events tab.
        for(view: View in arrayOf<View>(topLevelEventsOnSaleButton, inlineEventsOnSaleButton)) {
            view.setOnClickListener({ openMoreEvents() })
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onBecameVisible() {
        super.onBecameVisible()
        loadEvents()
    }

    private fun loadEvents() {
        if (isActivityReady) return
        hideEventsContent()
        // Display cached results.
        val cachedData = ZensaDexApi.instance.getEventsWithUsersSeatsSync(
            true,
            null
        )
        // Cached data is rendered at once with a non-blocking indicator; without it the blocking
        // indicator is shown until the network replies.
        if (cachedData != null) {
            onLoaded(LoadingState.LOADING_NON_BLOCKING)
            renderResponse(cachedData)
        } else {
            onLoaded(LoadingState.LOADING_BLOCKING)
        }
        // The arguments match the cached call above, so the fresh response replaces what was just
        // rendered from the cache.
        ZensaDexApi.instance.getEventsWithUsersSeatsAsync(true, null,
            object : ResultCallback<EventsWithUsersSeatsResponse> {
                override fun onSuccess(code: Int, response: EventsWithUsersSeatsResponse) {
                    onLoaded(LoadingState.NOT_LOADING)
                    renderResponse(response)
                    // The first-load flag is cleared on the first successful response, so the
                    // redirect for an empty list happens at most once while the flag stays false.
                    if (RootBottomNavActivity.isFirstEventsLoad()) {
                        RootBottomNavActivity.setFirstEventsLoad(false)
                        if (response.eventsWithUsersSeats.isEmpty()) {
                            // No upcoming events: switch to the more events tab.
                            openMoreEvents()
                        }
                    }
                }

                override fun onFailure(error: ZensaDexError) {
                    onLoaded(LoadingState.NOT_LOADING)
                    showError(error)
                }
            }
        )
    }

    private fun loadTicketsBundle() {
        // Starts loading seat data for the featured event by its public identifier; nothing is
        // loaded when no event is featured.
        featuredEvent?.let {
            SeatImageLoader.loadEvent(
                it.eventSummary.publicIdentifier, TicketsDataCallback()
            )
        }

    }


    private fun renderResponse(eventsResponse: EventsWithUsersSeatsResponse) {
        // The async callback can run after the view is destroyed, so rendering stops here rather
        // than failing in requireView.
        if (view == null) {
            return
        }
        val eventsWithUsersSeats = eventsResponse.eventsWithUsersSeats
        // Example: with 3 events, index 0 becomes featured and subList(1, 3) gives 2 list rows;
        // with 1 event, subList(1, 1) is empty and the upcoming label is hidden.
        if (!eventsWithUsersSeats.isEmpty()) {
            // There is some tickets content to show. Hide the no tickets view and show the tickets content.
            showEventsContent()

            // The first event is featured.
            featuredEvent = eventsWithUsersSeats[0]
            bindFeaturedEvent(featuredEvent!!)

            // Render the rest of the events as a list.
            restOfEvents = eventsWithUsersSeats.subList(1, eventsWithUsersSeats.size)
            updateRestOfEvents(restOfEvents)
            loadTicketsBundle()
        } else {
            if (RootBottomNavActivity.isFirstEventsLoad()) {
                if (isActivityReady) return
            }
            // There is no tickets content to show. Hide the tickets content and show the no events view.
            showNoEvents()
        }
    }

    /**
     * The tab changes only when the host is RootBottomNavActivity; any other host leaves the
     * screen as it is.
     */
    private fun openMoreEvents() {
        val activity = getActivity()
        if (activity is RootBottomNavActivity) {
            activity.selectScreen(HomeTab.MORE_EVENTS)
        }
    }

    private fun updateRestOfEvents(restOfEvents: List<EventWithUsersSeats>) {
        val upcomingEventsLabel = requireView().findViewById<TextView>(R.id.upcomingEventsLabel)
        upcomingEventsLabel.setVisibility(if (restOfEvents.isEmpty()) View.GONE else View.VISIBLE)
        // The cast holds because onViewCreated gave the adapter an ArrayList, and in-place edits
        // keep the adapter's reference valid.
        val mutableEvents = futureEventsAdapter.events as ArrayList<EventWithUsersSeats>
        // List equality compares elements, so a fresh response with the same events as the cache
        // skips the clear and the full refresh.
        if (mutableEvents != restOfEvents) {
            mutableEvents.clear()
            mutableEvents.addAll(restOfEvents)
            futureEventsAdapter.notifyDataSetChanged()
        }
    }

    private fun showError(error: ZensaDexError) {
        // Without a view there is nowhere to anchor the snackbar, so the error is dropped.
        getView()?.let { SnackbarHelper.createErrorSnackbar(it, error).show() }
    }

    private fun bindFeaturedEvent(featuredTicketEvent: EventWithUsersSeats) {
        var artistNameLabel = requireView().findViewById<TextView>(R.id.artistNameLabel)
        // The name is uppercased with the device's default locale.
        artistNameLabel.text = featuredTicketEvent.artistSummary.name.uppercase(Locale.getDefault())

        bindDateLabel(featuredTicketEvent.eventSummary)
        var venueLabel = requireView().findViewById<TextView>(R.id.venueLabel)
        venueLabel.text = featuredTicketEvent.venueSummary.name
        // The callout is set in both branches because the same views are bound twice, from cached
        // and then from fresh data, and an old state must not linger.
        if (featuredTicketEvent.eventSummary.isPostponed) {
            val postponementCallout =
                requireView().findViewById<CardView>(R.id.postponementCallout)
            postponementCallout.visibility = View.VISIBLE
        } else {
            val postponementCallout =
                requireView().findViewById<CardView>(R.id.postponementCallout)
            postponementCallout.visibility = View.GONE
        }
        val artistImage =
            requireView().findViewById<ImageView>(R.id.artistImage)
        artistImage.setImageFromUrl(featuredTicketEvent.eventSummary.imageUrl)
        val numberOfTixLabel =
            requireView().findViewById<TextView>(R.id.numberOfTixLabel)
        // Shows how many seats the user holds for this event.
        numberOfTixLabel.text = featuredTicketEvent.seats.size.toString()
        // The listener captures this event, so rebinding replaces both click targets with the new
        // event's listener.
        val openEventListener = View.OnClickListener {
            startActivity(
                TicketsPagerActivity.newIntentForEvent(
                    this@EventsFragment.activity!!,
                    featuredTicketEvent
                )
            )
        }
        artistImage.setOnClickListener(openEventListener)
        val featuredEventLayout = requireView().findViewById<View>(R.id.eventInfoRow)
        featuredEventLayout.setOnClickListener(openEventListener)
    }

    private fun bindDateLabel(eventSummary: EventSummary) {
        // TBA.
        val tbaContainer =
            requireView().findViewById<LinearLayout>(R.id.tbaContainer)
        // A start time still to be announced shows the TBA container and hides the date label, and
        // the method returns before any text is set.
        tbaContainer.visibility =
            if (eventSummary.startsAtTba) View.VISIBLE else View.GONE

        // Date and time.
        val dateLabel =
            requireView().findViewById<TextView>(R.id.dateLabel)
        dateLabel.visibility =
            if (eventSummary.startsAtTba) View.GONE else View.VISIBLE
        if (eventSummary.startsAtTba) {
            return
        }
        // A blank override counts as absent, so only a non-blank override replaces the formatted
        // start time.
        val dateOverride = eventSummary.dateNameOverride.nullIfBlank()
        if (dateOverride != null) {
            dateLabel.text = dateOverride
        } else {
            val eventTimezone =
                eventSummary.timezone()
            // The start time is formatted in the event's own timezone, not the device's.
            dateLabel.text = eventSummary.startsAt.formatInDateAtTimeFormat(
                eventTimezone
            )
        }
    }

    /**
     * Both layouts stay hidden until a response decides whether events or the empty layout are
     * shown.
     */
    private fun hideEventsContent() {
        val allEventsScrollView =
            requireView().findViewById<NestedScrollView>(R.id.allEventsScrollView)
        allEventsScrollView.visibility = View.GONE
        val noEventsLayout = requireView().findViewById<LinearLayout>(R.id.noEventsLayout)
        noEventsLayout.visibility = View.GONE
    }

    private fun showEventsContent() {
        val allEventsScrollView =
            requireView().findViewById<NestedScrollView>(R.id.allEventsScrollView)
        allEventsScrollView.visibility = View.VISIBLE
        val noEventsLayout = requireView().findViewById<LinearLayout>(R.id.noEventsLayout)
        noEventsLayout.visibility = View.GONE
    }

    private fun showNoEvents() {
        val allEventsScrollView =
            requireView().findViewById<NestedScrollView>(R.id.allEventsScrollView)
        allEventsScrollView.visibility = View.GONE
        val noEventsLayout =
            requireView().findViewById<LinearLayout>(R.id.noEventsLayout)
        noEventsLayout.visibility = View.VISIBLE
    }

    class TicketsDataCallback : SeatImageLoader.LoadCallback {
        override fun onLoaded(ticketsDataBundle: EventBookingData) {
        }

        override fun onError(errors: List<ZensaDexError>) {
        }
    }
}
