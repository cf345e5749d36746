/*
 * Shows the user's seats for one event as swipeable ticket cards, with an event header, a "TICKET
 * N OF M" label and a hologram that appears or fades depending on the current seat. The event id,
 * a SeatDisplayQuery filter and a too-deep flag arrive as intent extras set by the companion
 * factories. When no load is running, onResume tries SeatImageLoader.buildEventModel first and
 * then always starts SeatImageLoader.loadEvent, blocking the screen only if nothing could be shown
 * yet. Both paths filter the seats and pass them to showTickets, which rebuilds the pager adapter
 * and its page listener. Seat updates and cancelled transfers from the detail fragments start a
 * blocking reload.
 */
package com.zensadex.consumer.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.zensadex.consumer.R
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.TicketSummary
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.util.dpToPx
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.nullIfBlank
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.util.alerts.createAlertFactory
import com.zensadex.consumer.fragment.PackagedTicketDetailFragment
import com.zensadex.consumer.fragment.PostEventTicketDetailFragment
import com.zensadex.consumer.fragment.TicketDetailBaseFragment
import com.zensadex.consumer.fragment.TicketDetailFragment
import com.zensadex.consumer.model.EventBookingData
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.ui.LoadingState
import com.zensadex.consumer.ui.SnackbarHelper
import com.newrelic.agent.android.NewRelic
import kotlinx.android.synthetic.main.activity_tickets_pager.*

class TicketsPagerActivity : ZensaDexActivity(), TicketDetailFragment.ReloadSeatListener {

    // Replaced on every showTickets call; the page listener reads this field at event time, so it
    // always reaches the newest adapter.
    private var pagerAdapter: TicketsPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tickets_pager)
    }

    override fun onStart() {
        super.onStart()
        authenticityHologram.playAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Paired with artistImage.release() in onPause, so the link is made again each time the
        // screen comes back.
        artistImage.setHologram(authenticityHologram)

        // If the intent-built model already showed seats, the network refresh runs non-blocking;
        // otherwise the user waits on a blocking load.
        if (!isLoading) {
            if (loadTicketsFromIntent()) loadTickets(LoadingState.LOADING_NON_BLOCKING)
            else loadTickets(LoadingState.LOADING_BLOCKING)
        }
    }

    override fun onPause() {
        // Released before super.onPause, while the view is still fully active.
        artistImage.release()
        super.onPause()
    }

    override fun onSeatUpdated(seat: UserSeat) {
        // Passing the seat makes showTickets move the pager to that seat once the reload finishes.
        loadTickets(LoadingState.LOADING_BLOCKING, seat)
    }

    override fun onTransferCancelled() {
        loadTickets(LoadingState.LOADING_BLOCKING)
    }

    // Returns true only when buildEventModel gives a model and at least one seat survives the
    // filter. A null model or an empty filtered list gives false and shows nothing.
    private fun loadTicketsFromIntent(): Boolean {
        val publicEventId = intent.getStringExtra(EXTRA_PUBLIC_EVENT_ID)
        return SeatImageLoader.buildEventModel(publicEventId)?.let { bundle ->
            bundle.seats = filterSeats(bundle.seats)
            if (bundle.seats.isNotEmpty()) {
                showTickets(bundle, null)
                true
            } else false
        } ?: false
    }

    private fun loadTickets(initialLoadingState: LoadingState, newSeat: UserSeat? = null) {
        // The flag is taken out of the intent once a load has answered it, so later reloads,
        // including those from onSeatUpdated and onTransferCancelled, do not show the alert again.
        val tooDeep = intent.getBooleanExtra(EXTRA_TOO_DEEP, false)
        // Every callback path sets NOT_LOADING before doing anything else, so the loading state
        // always ends.
        setLoadStatus(initialLoadingState)
        val publicEventId = intent.getStringExtra(EXTRA_PUBLIC_EVENT_ID)
        SeatImageLoader.loadEvent(publicEventId, object : SeatImageLoader.LoadCallback {
            override fun onLoaded(ticketsDataBundle: EventBookingData) {
                setLoadStatus(LoadingState.NOT_LOADING)
                // The filtered list is written back into the bundle, so the adapter, labels and
                // page listener all index the same filtered seats.
                ticketsDataBundle.seats = filterSeats(ticketsDataBundle.seats)
                showTickets(ticketsDataBundle, newSeat)

                if (tooDeep) {
                    intent.removeExtra(EXTRA_TOO_DEEP)
                    // The alert names the receiver of the first filtered seat's transfer. With no
                    // seats or no transfer email, the generic message is used.
                    val seat = ticketsDataBundle.seats.firstOrNull()
                    val newOwner = seat?.ticketTransfer?.receiverEmail
                    val tooDeepAlert = if (null != newOwner) {
                        createAlertFactory(this@TicketsPagerActivity).okay("That seat has been transferred to $newOwner")
                    } else {
                        createAlertFactory(this@TicketsPagerActivity).okay("That seat has been transferred")
                    }

                    // A dialog is not shown once the activity is closing.
                    if (!isFinishing) {
                        tooDeepAlert.show()
                    }
                }
            }

            override fun onError(errors: List<ZensaDexError>) {
                setLoadStatus(LoadingState.NOT_LOADING)

                // all() is true for an empty list, so an empty error list also leads to the
                // finishing snackbar. Only a list with some non-404 error reaches errors.first()
                // below.
                if (errors.all { it.httpResponseCode == 404 }) {
                    showFinishingSnackbar("You have no tickets for this event. If you believe you are receiving this message in error, please contact support.")
                } else {
                    val rootView = findViewById<View>(android.R.id.content)
                    SnackbarHelper.createErrorSnackbar(rootView, errors.first()).show()
                    // Only the first error is reported, its messages joined by ";".
                    NewRelic.recordHandledException(TicketsPagerException(errors.first().messages.joinToString(";")))
                }
            }
        })
    }

    private fun hideHologram() {
        // Fades over 500 ms, and only when not already fully hidden, so repeated page changes
        // don't restart the animation.
        if (authenticityHologram.alpha > 0) {
            authenticityHologram.animate().alpha(0f).setDuration(500).start()
        }
    }

    private fun showHologram() {
        if (authenticityHologram.alpha < 1) {
            authenticityHologram.animate().alpha(1f).setDuration(500).start()
        }
    }

    private fun showFinishingSnackbar(message: String) {
        val rootView = findViewById<View>(android.R.id.content)
        // The activity finishes on any dismissal of this snackbar, whether by timeout or by swipe.
        val snackbar = SnackbarHelper.createSnackbar(rootView, message)
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                super.onDismissed(transientBottomBar, event)
                finish()
            }
        })
        snackbar.show()
    }

    // Called on both the intent path and the network path, so the two show the same subset of
    // seats.
    private fun filterSeats(seats: List<UserSeat>): List<UserSeat> {
        // The extra must hold a SeatDisplayQuery. If it is missing, this cast throws.
        return (intent.getSerializableExtra(EXTRA_DESIRED_TICKETS_VIEW_FILTER) as SeatDisplayQuery).toShowSeatsState(seats).filterSeats(seats)
    }

    private fun showTickets(ticketsDataBundle: EventBookingData, newSeatToShow: UserSeat?) {
        // Listeners from an earlier call hold the older seat list; clearing them stops stale
        // indexes from firing alongside the new listener.
        ticketsPager.clearOnPageChangeListeners()

        // titles
        bindEventHeader(ticketsDataBundle.event)

        // Let's recreate the fragments with a new seats collection
        pagerAdapter = TicketsPagerAdapter(supportFragmentManager, ticketsDataBundle)

        // Read before setAdapter, because ViewPager resets to page 0 when it replaces an existing
        // adapter.
        val currentPagerPosition = ticketsPager.currentItem
        ticketsPager.setAdapter(pagerAdapter)
        if (null != newSeatToShow) {
            // Example: seat ids [a, b, c] with newSeat b gives position 1. If the seat was
            // filtered out (-1), the pager stays where setAdapter left it.
            val newSeatPagerPosition = ticketsDataBundle.seats.indexOfFirst { it.id == newSeatToShow.id }
            if (newSeatPagerPosition != -1) ticketsPager.setCurrentItem(newSeatPagerPosition, false)
        } else {
            // ViewPager clamps this to the new page count, so fewer seats after a reload don't go
            // out of range.
            ticketsPager.currentItem = currentPagerPosition
        }

        // The label is 1-based: page 0 of 3 seats reads "TICKET 1 OF 3".
        updateTicketIndex(ticketsPager.currentItem + 1, ticketsDataBundle.seats.size)
        // The page listener is attached only below, so the programmatic selection above must sync
        // the card foregrounds here.
        pagerAdapter?.notifyPageSelected(ticketsPager.currentItem)

        // attach listeners
        ticketsPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                updateTicketIndex(position + 1, ticketsDataBundle.seats.size)

                // Indexes the seat list captured by this call's lambda, which matches the adapter
                // built in the same call.
                val seatAtPosition = ticketsDataBundle.seats[position]
                updateBarcodeState(seatAtPosition)

                pagerAdapter?.notifyPageSelected(position)
            }
        })

        // barcode state of the ticket currently shown, if the filter left any
        val activeSeat = ticketsDataBundle.seats.getOrNull(ticketsPager.currentItem)
        // getOrNull covers a filter that leaves no seats, in which case the hologram keeps its
        // current state.
        if (activeSeat != null) updateBarcodeState(activeSeat)

        // page indicators
        ticketsPageIndicator.setupWithViewPager(ticketsPager, true)

        // With clipping off and 20 dp side padding, the edges of neighbouring cards show beside
        // the current one, 13 dp apart.
        ticketsPager.setClipToPadding(false)
        ticketsPager.setPadding(20.dpToPx(), 0, 20.dpToPx(), 0)
        ticketsPager.setPageMargin(13.dpToPx())
    }

    private fun updateBarcodeState(seat: UserSeat) {
        // The hologram shows only for a digitally delivered, untransferred seat that has a
        // barcode.
        if (seat.digitalDelivery() && !seat.isTransferred && seat.barcode != null) {
            showHologram()
        } else {
            hideHologram()
        }
    }

    private fun bindEventHeader(event: Event) {
        artistImage.setImageFromUrl(event.imageUrl)

        artistNameLabel.text = event.artistSummary.name.toUpperCase()
        // The tour label is hidden when the event name only repeats the artist name, ignoring
        // case: "Band" and "BAND" hide it.
        if (event.artistSummary.name.equals(event.name, true)) {
            tourNameLabel.text = ""
            tourNameLabel.visibility = GONE
        } else {
            tourNameLabel.text = event.name
            tourNameLabel.visibility = VISIBLE
        }
        if (event.isPostponed) {
            postponementCallout.visibility = VISIBLE
        } else {
            postponementCallout.visibility = GONE
        }
        bindDateLabel(event)

        venueLabel.text = event.venueSummary.nameAndLocality()
    }

    private fun bindDateLabel(event: Event) {
        // The TBA container and the date label are always opposite in visibility.
        tbaContainer.visibility = if (event.startsAtTba) {
            VISIBLE
        } else {
            GONE
        }

        dateTimeLabel.visibility = if (event.startsAtTba) {
            GONE
        } else {
            VISIBLE
        }

        if (!event.startsAtTba) {
            // A non-blank override replaces the formatted start time, which is otherwise rendered
            // in the event's own timezone.
            val dateNameOverride = event.dateNameOverride.nullIfBlank()
            if (null != dateNameOverride) {
                dateTimeLabel.text = dateNameOverride
            } else {
                val dateAndTime = event.startsAt.formatInDateAtTimeFormat(event.timezone())
                dateTimeLabel.text = dateAndTime
            }
        }
    }

    private fun updateTicketIndex(pos: Int, total: Int) {
        ticketIndexLabel.text = "TICKET $pos OF $total"
    }

    // fragmentsByPosition holds only fragments created through getItem; notifyPageSelected can
    // reach only those.
    private inner class TicketsPagerAdapter(fm: FragmentManager, private val ticketsDataBundle: EventBookingData) : FragmentStatePagerAdapter(fm) {
        private val fragmentsByPosition = HashMap<Int, TicketDetailBaseFragment>()

        override fun getItem(position: Int): Fragment {
            val seat = ticketsDataBundle.seats[position]
            // A past event always gets the post-event card. Otherwise a packaged, untransferred
            // seat gets the package card, and every other seat gets the plain card.
            val fragment: TicketDetailBaseFragment = if (ticketsDataBundle.event.pastEvent) PostEventTicketDetailFragment() else {
                if (seat.basicPackage != null && !seat.isTransferred) {
                    PackagedTicketDetailFragment()
                } else {
                    TicketDetailFragment()
                }
            }

            fragment.event = ticketsDataBundle.event
            fragment.seat = seat
            fragment.orderSummary = seat.orderSummary
            fragment.venue = ticketsDataBundle.venue
            fragment.entrance = ticketsDataBundle.entrance
            fragment.lounge = ticketsDataBundle.lounge
            fragment.transportationOptions = ticketsDataBundle.transportationOptions
            fragment.uberConfiguration = ticketsDataBundle.uberConfiguration
            fragment.customPerks = ticketsDataBundle.customPerks
            // Built from the page position and total count, so each card knows its place in the
            // set.
            fragment.ticketSummary = TicketSummary.Factory.buildFromSeat(position, ticketsDataBundle.seats.size, seat)
            if (fragment is PackagedTicketDetailFragment) {
                fragment.hotelNumber = getRoomLabel(position)
            }

            fragmentsByPosition[position] = fragment
            return fragment
        }

        override fun getCount(): Int = ticketsDataBundle.seats.size

        // 1-based number of this seat's hotel room among the distinct rooms of all seats
        private fun getRoomLabel(position: Int): String {
            // Room ids keep their order of first appearance. Example: rooms [r7, r7, r9, none]
            // give [r7, r9]; position 2 yields "ROOM 2 of 2", and a seat without a room yields "".
            val roomId = ticketsDataBundle.seats[position].hotelRoom?.id
            val roomIds = ticketsDataBundle.seats.filter { it.hotelRoom != null }.map { it.hotelRoom!!.id }.distinct()
            // forEachIndexed returns Unit; the return inside the lambda exits getRoomLabel with
            // the label, so .let { "" } is reached only when no id matches.
            return roomIds.forEachIndexed { index, id ->
                if (roomId != null && id == roomId) return "ROOM ${index + 1} of ${roomIds.size}"
            }.let { "" }
        }

        /**
         * The selected card's foreground fades out and only its direct neighbours fade in.
         * Example: position 2 of 5 fades out 2, fades in 1 and 3, and leaves 0 and 4 as they are.
         */
        fun notifyPageSelected(position: Int) {
            (0 until getCount()).forEach { i ->
                if (i == position) {
                    fragmentsByPosition[i]?.fadeOutCardForeground()
                } else if (Math.abs(position - i) == 1) {
                    fragmentsByPosition[i]?.fadeInCardForeground()
                }
            }
        }
    }

    // Wraps the first error's messages so a failed load can be recorded with NewRelic.
    class TicketsPagerException(message: String) : Exception(message)

    companion object {
        private const val EXTRA_PUBLIC_EVENT_ID = "com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_PUBLIC_EVENT_ID"
        private const val EXTRA_DESIRED_TICKETS_VIEW_FILTER = "com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_DESIRED_TICKETS_VIEW_FILTER"
        private const val EXTRA_TOO_DEEP = "com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_TOO_DEEP"

        /**
         * An event with an order summary shows only that order's seats; without one, ShowNoSeats
         * is passed.
         */
        fun newIntentForEvent(context: Context, event: EventWithUsersSeats): Intent {
            val orderSummary = event.orderSummary
            val filter = if (null != orderSummary) {
                SeatDisplayQuery.ShowSeatsWithOrderId(orderSummary.id)
            } else {
                SeatDisplayQuery.ShowNoSeats
            }

            return newIntent(context, event.eventSummary.publicIdentifier, filter)
        }

        /**
         * All three extras are always written, so a later read never falls back to a missing
         * filter or flag. tooDeep is false unless the caller asks for the transferred-seat alert.
         */
        fun newIntent(context: Context, publicIdentifier: String, desiredTicketsViewFilter: SeatDisplayQuery, tooDeep: Boolean = false): Intent {
            return Intent(context, TicketsPagerActivity::class.java).apply {
                putExtra(EXTRA_PUBLIC_EVENT_ID, publicIdentifier)
                putExtra(EXTRA_DESIRED_TICKETS_VIEW_FILTER, desiredTicketsViewFilter)
                putExtra(EXTRA_TOO_DEEP, tooDeep)
            }
        }

    }
}
