/*
 * Exercises the home screen's event tabs. On the more-events tab it checks the discovery cards,
 * their errors and their survival across recreation. On the my-events tab it checks the featured
 * event above the list, whose taps open the tickets pager filtered to one order. Intents started
 * by taps are read back from the shadow application, and tickets() takes the event id and seat
 * filter extras by their full key names. Server data is changed under its lock between visits to
 * show that each visit fetches again.
 */
package com.zensadex.consumer

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsWithOrderId
import com.zensadex.standin.AppState
import com.zensadex.standin.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EventsTabsTest : AppTest() {
    /**
     * Takes the next start from the queue, so each call uses up one intent.
     */
    private fun opened(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The event and seats filter a tickets screen was opened with. */
    private fun tickets(intent: Intent) = intent.getStringExtra("com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_PUBLIC_EVENT_ID") to
        intent.getSerializableExtra("com.zensadex.consumer.activity.TicketsPagerActivity.EXTRA_DESIRED_TICKETS_VIEW_FILTER")

    /**
     * Rows can be counted before they are bound, so the wait also needs the last row's view
     * holder; orderLabel reads bound views.
     */
    private fun myEvents(home: RootBottomNavActivity, rows: Int): RecyclerView {
        home.selectScreen(HomeTab.MY_EVENTS)
        val list = home.view<RecyclerView>(R.id.ticketsList)
        waitUntil("$rows listed events") { list.adapter!!.itemCount == rows && list.findViewHolderForAdapterPosition(rows - 1) != null }
        return list
    }

    private fun RecyclerView.orderLabel(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.orderNumberLabel).text.toString()

    @Test
    fun moreEventsShowsCardsWithDotsThatOpenTheirLinks() {
        val home = signIn()
        home.selectScreen(HomeTab.MORE_EVENTS)
        val pager = home.view<ViewPager>(R.id.eventDiscoveryItemsPager)
        // Both cards must be in the adapter and laid out as pages before they can be read.
        waitUntil("the cards") { pager.adapter?.count == 2 && pager.childCount == 2 }
        assertEquals(2, home.view<TabLayout>(R.id.ticketsPageIndicator).tabCount)
        // Pages need not come in card order; sorting on whether the first text differs from the
        // first card's title puts that card first, since false sorts before true.
        val cards = (0 until 2).map { pager.getChildAt(it) }.sortedBy { texts(it).first() != "The Auroras" }
        assertEquals(listOf("The Auroras", "Northern Lights Tour: tickets on sale now", "Get Tickets"), texts(cards[0]))
        cards[0].findViewById<View>(R.id.eventDiscoveryItemImage).performClick()
        assertEquals("http://localhost/tours/northern-lights-tour", opened().dataString)
        cards[1].findViewById<View>(R.id.eventDiscoveryGetTicketsButton).performClick()
        // The button opens the second card's link with ACTION_VIEW, like the image tap before it.
        assertEquals(Intent.ACTION_VIEW to "http://localhost/tours/slow-tides-tour", opened().let { it.action to it.dataString })

        // Each visit fetches the cards again and shows what changed.
        synchronized(server) { server.eventDiscovery[0] = AppState.DiscoveryItem("Encore", "One more night", "/images/encore.jpg", "http://localhost/encore") }
        home.selectScreen(HomeTab.PROFILE)
        // Leaving the tab and coming back makes it fetch the cards again.
        home.selectScreen(HomeTab.MORE_EVENTS)
        // Any page may hold the changed card, since page order is not fixed.
        waitUntil("the changed card") { (0 until pager.childCount).any { texts(pager.getChildAt(it)).firstOrNull() == "Encore" } }
    }

    @Test
    fun moreEventsCardsOutlastRecreationWhileAnotherTabShows() {
        signIn()
        // A second home screen is built through a controller so that it can be recreated.
        val screen = Robolectric.buildActivity(RootBottomNavActivity::class.java, RootBottomNavActivity.newIntent(RuntimeEnvironment.getApplication())).setup()
        screen.get().selectScreen(HomeTab.MORE_EVENTS)
        waitUntil("the cards") { screen.get().view<ViewPager>(R.id.eventDiscoveryItemsPager).childCount == 2 }
        screen.get().selectScreen(HomeTab.FEED)
        // Two recreations, each settled, while the feed tab shows instead of more events.
        repeat(2) { screen.recreate(); settle() }
        screen.get().selectScreen(HomeTab.MORE_EVENTS)
        waitUntil("the cards again") { screen.get().view<ViewPager>(R.id.eventDiscoveryItemsPager).childCount == 2 }
    }

    @Test
    fun moreEventsErrorShowsASnackbar() {
        val home = signIn()
        // With the app server stopped the connection fails, which the app reports as no internet.
        StandIns.appServer.stop()
        try {
            home.selectScreen(HomeTab.MORE_EVENTS)
            waitUntil("the snackbar") { "No internet connection detected." in texts(home.window.decorView) }
        } finally {
            // Restarted on its port in finally, so the steps after it and later tests reach it.
            StandIns.appServer.start(18080)
        }
        // A gateway error with an empty body gets the general message.
        home.selectScreen(HomeTab.FEED)
        gateway(503) {
            home.selectScreen(HomeTab.MORE_EVENTS)
            waitUntil("the snackbar") { "Sorry, we encountered a problem. Please try again." in texts(home.window.decorView) }
        }
    }

    @Test
    fun myEventsFeatureTheNextAndListTheRestByOrder() {
        val home = signIn()
        val list = myEvents(home, 3)
        val featured = home.view<View>(R.id.allEventsScrollView)
        assertEquals(listOf("THE AURORAS", "Riverside Amphitheater", "1"),
            listOf(R.id.artistNameLabel, R.id.venueLabel, R.id.numberOfTixLabel).map { featured.findViewById<TextView>(it).text.toString() })
        // The list holds orders 5001, 5003 and 5004; 5002 is missing because the featured event
        // shows it.
        assertEquals(listOf("Order ID: ZD-5001", "Order ID: ZD-5003", "Order ID: ZD-5004"), (0..2).map { list.orderLabel(it) })
        featured.findViewById<View>(R.id.eventInfoRow).performClick()
        // The featured row opens the pager filtered to its own order, 5002.
        assertEquals("auroras-austin" to ShowSeatsWithOrderId(5002), tickets(opened()))
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("vale-seattle" to ShowSeatsWithOrderId(5003), tickets(opened()))
        home.view<View>(R.id.inlineEventsOnSaleButton).performClick()
        // The on-sale button moves the tab pager to index 2, the more-events page.
        assertEquals(2, home.view<ViewPager>(R.id.contentViewPager).currentItem)
    }

    @Test
    fun transferredTicketsAreListedApartFromTheOrder() {
        synchronized(server) {
            // Transfers one seat to the second account, so that its one listed event has no order
            // of its own.
            server.createTransfers(server.userByEmail("fan@example.com")!!, server.event("vale-seattle"), listOf(9004L), "friend@example.com")
        }
        val list = myEvents(signIn("friend@example.com", "password2"), 1)
        assertEquals("Order ID: Ticket Transfer", list.orderLabel(0))
    }

    @Test
    fun withNoEventsTheFirstLoadMovesToMoreEventsThenTheEmptyViewLeadsThere() {
        RootBottomNavActivity.setFirstEventsLoad(true) // as in a fresh start: earlier tests' loads cleared it
        val home = signIn("newcomer@example.com", "password3")
        val tabs = home.view<ViewPager>(R.id.contentViewPager)
        home.selectScreen(HomeTab.MY_EVENTS)
        // A first load with no events moves to more events without any tap.
        waitUntil("the move to more events") { tabs.currentItem == 2 }
        home.selectScreen(HomeTab.MY_EVENTS)
        // On the second visit the first-load flag is spent, so the empty view stays.
        waitUntil("the empty view") { home.view<View>(R.id.noEventsLayout).isShown }
        assertTrue("You have no upcoming events." in texts(home.view(R.id.noEventsLayout)))
        home.view<View>(R.id.topLevelEventsOnSaleButton).performClick()
        // The empty view's button also moves to index 2.
        assertEquals(2, tabs.currentItem)
    }
}
