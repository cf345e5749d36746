/*
 * Drives the signed-in home feed under Robolectric against the shared server state. Each test
 * seeds feed items under the server's lock, signs in, and polls until the paged adapter's current
 * list holds the expected row count. Row 0 is always the next-event card, and eight rows appear
 * when nothing is added. Helpers then scroll rows into existence, click views found by their exact
 * text, and drain the application's started-activity queue to learn which screen a tap opened and
 * which seat filter reached the tickets pager. Pull-to-refresh is driven by calling the refresh
 * layout's private listener, and failures are made by stopping the server and clearing the offline
 * cache.
 */
package com.zensadex.consumer

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.feed.EventFeedViewModel
import com.zensadex.consumer.fragment.FeedFragment
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.model.NetworkState
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsInFirstGroup
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsWithOrderId
import com.zensadex.consumer.ui.FeedItemModel
import com.zensadex.consumer.ui.adapters.FeedAdapter
import androidx.lifecycle.ViewModelProviders
import com.zensadex.standin.AppState
import com.zensadex.standin.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date
import java.util.concurrent.ExecutorService

@Config(shadows = [TaskStacks::class])
class FeedTest : AppTest() {
    /** Adds an item to fan's feed on the server, newer than any before it. */
    private fun addItem(type: String, header: String, eventId: Long? = 101, orderId: Long? = null, seatId: Long? = null,
                        action: String? = null, buttons: List<AppState.FeedButton>? = null) = synchronized(server) {
        // Ids start at 1000 and grow by one per item added, so they stay unique within a test;
        // reading the size and adding under the same lock keeps two callers from getting one id.
        val id = 1000L + server.feedItems.size
        // The timestamp is now plus the id in seconds, so each later item is one second newer than
        // the one before and the feed lists it first. The upper-cased action becomes the label
        // that action items show, which is why tests tap texts such as VIEW_PARKING_FOR_SEAT.
        server.feedItems.add(AppState.FeedItem(id, 1, type, Date(System.currentTimeMillis() + id * 1000), header, "About $header",
            eventId, orderId, seatId, action, action?.uppercase(), null, buttons))
    }

    /**
     * The label defaults to the type in upper case, so button("view_tickets") shows VIEW_TICKETS.
     */
    private fun button(type: String, text: String = type.uppercase(), url: String? = null) = AppState.FeedButton(type, text, url)

    /** Signs in and waits for the feed to hold this many rows (the next-event card and the items). */
    private fun feed(rows: Int): Pair<RootBottomNavActivity, RecyclerView> {
        val home = signIn()
        val list = home.view<RecyclerView>(R.id.feedItemsList)
        // currentList is null until the first page arrives, so the check stays false until then;
        // the count includes the next-event card, so eight rows with nothing added means seven
        // seeded items plus the card.
        waitUntil("$rows feed rows") { (list.adapter as PagedListAdapter<*, *>).currentList?.size == rows }
        return home to list
    }

    private fun RecyclerView.row(position: Int): View {
        // RecyclerView only binds holders for laid-out positions, so the scroll is repeated on
        // every poll until layout, and paging for far positions, has caught up.
        waitUntil("row $position") { scrollToPosition(position); findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.tap(text: String) {
        // Depth-first search, in child order, for the first TextView whose whole text equals the
        // label; a partial match does not count.
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        (find(this) ?: throw AssertionError("no \"$text\" in ${texts(this)}")).performClick()
    }

    /** What a tap opened: the top screen started (or the link given to a browser) and the tickets filter passed on. */
    private fun opened(): Pair<String, SeatDisplayQuery?> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peek waits without taking the intent off the queue; the loop below then empties it, so
        // the next call sees only screens started after this one.
        waitUntil("a screen to open") { app.peekNextStartedActivity() != null }
        // Newest first: a stack's top screen, then those under it.
        val intents = generateSequence { app.nextStartedActivity }.toList()
        // The filter is read from the tickets pager wherever it sits in the stack, so a
        // transportation or entrance screen opened above it still reports the pager's filter.
        val pager = intents.firstOrNull { it.component?.className == TicketsPagerActivity::class.java.name }
        val filter = pager?.getSerializableExtra("com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_DESIRED_TICKETS_VIEW_FILTER")
        // An intent with a component names a screen and is reported by its short class name; one
        // without is a link for another app and is reported by its data URI.
        return (intents[0].component?.shortClassName?.substringAfterLast('.') ?: intents[0].dataString!!) to filter as SeatDisplayQuery?
    }

    /** What the end of a pull does: Robolectric draws no frames, so the spinner's animation, which ends in the listener, never runs. */
    private fun pullToRefresh(home: RootBottomNavActivity) {
        val swipe = home.view<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Turning the spinner on first matches what a real pull does before the listener fires, so
        // a test can see it go off again once loading ends.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun feedShowsTheNextEventAndACardForEachItem() {
        // The two added items are newer than the seeded ones, so after the card they take rows 1
        // and 2, the last added on top, and the seeded items follow from row 3; eight rows plus
        // two gives ten.
        addItem("morning_of_show", "Show day")
        addItem("ambassador_message", "A word from your ambassador")
        val (_, list) = feed(10)
        // Only the first three texts are checked because the card shows more below them.
        assertEquals(listOf("YOUR NEXT EVENT", "THE AURORAS", "Northern Lights Tour"), texts(list.row(0)).take(3))
        val ambassador = texts(list.row(1))
        assertTrue(ambassador.toString(), ambassador.containsAll(listOf("Acme Ambassador", "The Auroras: Northern Lights Tour", "A word from your ambassador")))
        assertEquals(View.VISIBLE, list.row(2).findViewById<View>(R.id.iconCircle).visibility)
        val purchase = texts(list.row(3))
        assertTrue(purchase.toString(), purchase.containsAll(listOf("Order ZD-5004 confirmed", "VIEW TICKETS", "CHOOSE PARKING OR UBER")))
        // The last two rows hold the oldest seeded items.
        assertTrue(texts(list.row(8)).contains("MARINA VALE"))
        assertTrue(texts(list.row(9)).containsAll(listOf("Welcome, Alex!", "LEARN MORE ABOUT ACME")))
    }

    @Test
    fun pagesFollowOnFromTheLastItemShown() {
        // Sixteen items, the seven seeded ones and the card make 24 rows, more than the first load
        // shows, so later rows come from following pages.
        repeat(16) { addItem("day_before_online_checkin", "Check in $it") }
        // The first load stops at eleven rows: the card and ten items.
        val (_, list) = feed(11)
        // Scrolling to rows 10, 20 and 23 asks for each following page in turn; row 23 is the
        // last.
        list.row(10)
        list.row(20)
        list.row(23)
        // Position 0 is the next-event card, which has no feed item and is dropped before reading
        // headers.
        val headers = (list.adapter as PagedListAdapter<*, *>).currentList!!.drop(1)
            .map { (it as FeedItemModel).feedItem!!.header }
        // Newest first: the sixteen check-ins from 15 down to 0, then the newest seeded item.
        assertEquals((15 downTo 0).map { "Check in $it" } + "Order ZD-5004 confirmed", headers.take(17))
        // All 23 items appear, so no page edge lost an item.
        assertEquals(23, headers.distinct().size)
    }

    @Test
    fun newerItemShowsNewItemsRowUntilPullToRefresh() {
        val (home, list) = feed(8)
        // Added after the feed loaded, this item is newer than anything shown.
        addItem("purchase", "Order ZD-6000 confirmed")
        // Leaving the feed tab and coming back makes the feed look again; finding a newer item, it
        // shows a row whose only text is the new-items notice.
        home.selectScreen(HomeTab.MY_EVENTS)
        home.selectScreen(HomeTab.FEED)
        waitUntil("the new items row") { texts(list.row(0)) == listOf("New items available") }
        pullToRefresh(home)
        val swipe = home.view<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Nine rows: the card, the new item and the seven seeded items.
        waitUntil("the new item") { (list.adapter as PagedListAdapter<*, *>).currentList?.size == 9 }
        settle() // the page after the last item is asked for too; the spinner is off once it is in
        assertFalse(swipe.isRefreshing)
        assertTrue(texts(list.row(1)).contains("Order ZD-6000 confirmed"))
        // The card is back at the top once the new-items row is gone.
        assertEquals(listOf("YOUR NEXT EVENT"), texts(list.row(0)).take(1))
    }

    @Test
    fun failedLoadOffersRetryAndShowsTheLoadingRow() {
        val (home, list) = feed(8)
        // Clearing the cache and stopping the server leaves the refresh nothing to answer from, so
        // it fails.
        OfflineCache.clear()
        StandIns.appServer.stop()
        try {
            pullToRefresh(home)
            assertEquals("Would you like to try loading the data again?", alertMessage())
            // While the alert waits, the adapter holds only the loading row.
            waitUntil("the loading row") { list.adapter!!.itemCount == 1 }
            assertEquals(R.layout.row_loading, list.adapter!!.getItemViewType(0))
        } finally {
            // Restarted in finally so a failed assertion cannot leave the server down for later
            // tests; it must be running before the retry below.
            StandIns.appServer.start(18080)
        }
        // The positive button retries, and the full eight rows come back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the feed again") { list.adapter!!.itemCount == 8 }
        assertEquals(listOf("YOUR NEXT EVENT"), texts(list.row(0)).take(1))
    }

    @Test
    fun firstLoadStateThatShowsTheFooterInsertsIt() {
        // No paged list is submitted, so the load-state row is the adapter's only row.
        val adapter = FeedAdapter(FeedFragment())
        val inserted = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(positionStart) }
        })
        // Going from no state to running adds the footer; it must be announced as an insert at
        // position 0, since there is no row there to change.
        adapter.setLoadState(NetworkState.runningState())
        assertEquals(1, adapter.itemCount)
        assertEquals(listOf(0), inserted)
    }

    @Test
    fun feedThreadsEndWithTheHomeScreen() {
        signIn()
        // A second home screen is built with a full lifecycle so it can be destroyed here; signIn
        // has already stored the session it needs.
        val screen = Robolectric.buildActivity(RootBottomNavActivity::class.java, RootBottomNavActivity.newIntent(RuntimeEnvironment.getApplication())).setup()
        val feed = screen.get().supportFragmentManager.fragments.first { it is FeedFragment }
        // The provider returns the model the fragment already holds for this owner, not a new one.
        val model = ViewModelProviders.of(feed).get(EventFeedViewModel::class.java)
        // Lets the feed's first loads run on its executor before teardown.
        settle()
        // Destroying the screen clears its view models; after that the model's executor must be
        // shut down.
        screen.pause().stop().destroy()
        // The executor is a private field, so it is read by reflection.
        val pool = EventFeedViewModel::class.java.getDeclaredField("networkExecutor").apply { isAccessible = true }.get(model) as ExecutorService
        assertTrue(pool.isShutdown)
    }

    @Test
    fun itemsAndButtonsOpenWhatTheyName() {
        // One added item with two link buttons makes nine rows; being newest, it is row 1.
        addItem("morning_of_show", "Show day", buttons = listOf(
            button("go_to_url", "ENTRANCE", "http://localhost/user_events/auroras-austin/preferred_entrance"),
            button("go_to_url", "VENUE GUIDE", "http://localhost/venues/riverside-amphitheater")))
        val (_, list) = feed(9)
        list.row(1).tap("ENTRANCE")
        // The entrance link is handled inside the app by the deep-link screen, with no tickets
        // filter.
        assertEquals("DeeplinkHandlingActivity" to null, opened())
        list.row(1).tap("VENUE GUIDE")
        // The venue guide link leaves the app, so its intent has no component and its URI is
        // reported.
        assertEquals("http://localhost/venues/riverside-amphitheater" to null, opened())
        list.row(0).performClick()
        // Tapping the card opens tickets for the next event's order.
        assertEquals("TicketsPagerActivity" to ShowSeatsWithOrderId(5002), opened())
        // Row 2 is the seeded purchase, one row higher than in the first test because only one
        // item was added.
        val purchase = list.row(2)
        purchase.tap("VIEW TICKETS")
        assertEquals("TicketsPagerActivity" to ShowSeatsWithOrderId(5004), opened())
        purchase.tap("CHOOSE PARKING OR UBER")
        // The transportation screen opens above a tickets pager, which carries the order's filter.
        assertEquals("TransportationActivity" to ShowSeatsWithOrderId(5004), opened())
        list.row(4).tap("SEE YOUR ENTRANCE")
        assertEquals("EntranceActivity" to ShowSeatsWithOrderId(5002), opened())
        list.row(8).tap("LEARN MORE ABOUT ACME")
        assertEquals("http://localhost/learn_more" to null, opened())
    }

    @Test
    fun seatsShownFollowSeatThenOrderThenFirstGroup() {
        // Added oldest first, so on screen the last added is row 1 and this one is row 5; each
        // pair below matches an item's ids to the filter it sends.
        addItem("purchase", "Past", eventId = 103, seatId = 9008, action = "view_parking_for_seat")
        addItem("purchase", "Nothing", buttons = listOf(button("view_entrance")))
        addItem("purchase", "Seat and order", eventId = 102, orderId = 5003, seatId = 9004, buttons = listOf(button("view_tickets")))
        addItem("uber_selection", "Uber for order", orderId = 5001, action = "view_uber_for_seat")
        addItem("parking_selection", "Parking for seat", seatId = 9001, action = "view_parking_for_seat")
        val (_, list) = feed(11)
        // Action items with no buttons show the upper-cased action as their button; this newest
        // item has a seat id and gets the seats grouped with that seat.
        list.row(1).tap("VIEW_PARKING_FOR_SEAT")
        assertEquals("TransportationActivity" to ShowSeatsInSameGroupingAsSeat(9001), opened())
        // An order id without a seat shows the first group.
        list.row(2).tap("VIEW_UBER_FOR_SEAT")
        assertEquals("TransportationActivity" to ShowSeatsInFirstGroup, opened())
        // With both a seat and an order, the seat decides.
        list.row(3).tap("VIEW_TICKETS")
        assertEquals("TicketsPagerActivity" to ShowSeatsInSameGroupingAsSeat(9004), opened())
        // No ids at all falls back to the first group.
        list.row(4).tap("VIEW_ENTRANCE")
        assertEquals("EntranceActivity" to ShowSeatsInFirstGroup, opened())
        // For the past event the parking action opens the tickets pager itself, still filtered by
        // the seat.
        list.row(5).tap("VIEW_PARKING_FOR_SEAT")
        assertEquals("TicketsPagerActivity" to ShowSeatsInSameGroupingAsSeat(9008), opened())
    }

    @Test
    fun tourPromosOpenTheirLinkAndLeadToMoreEvents() {
        val (home, list) = feed(8)
        // Row 6 holds its own horizontal list of tour promos, which lays out apart from the feed
        // and needs its own wait.
        val promos = list.row(6).findViewById<RecyclerView>(R.id.tourPromoList)
        waitUntil("the promos") { promos.findViewHolderForAdapterPosition(0) != null }
        val first = promos.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("MARINA VALE", "Slow Tides Tour", "Find Tickets"), texts(first))
        first.findViewById<View>(R.id.findTicketsButton).performClick()
        // Find Tickets opens the tour's page outside the app.
        assertEquals("http://localhost/tours/slow-tides-tour" to null, opened())
        list.row(6).findViewById<View>(R.id.browseEventsOnSaleButton).performClick()
        // Browse events on sale moves the home pager to page index 2 instead of starting a screen.
        assertEquals(2, home.view<ViewPager>(R.id.contentViewPager).currentItem)
    }
}
