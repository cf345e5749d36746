/*
 * Tests the perk screens reached from a ticket card, and defines top-level helpers that other
 * tests in this package use. ticketCard signs in, opens the tickets pager for an order and waits
 * until it has loaded; texts walks a view tree for visible texts, which tests compare as lists;
 * ticketSummary reads the summary block that the entrance, lounge and custom perk screens share.
 * Each screen test taps a button on the card, takes the next started screen and compares its
 * title, description and ticket summary.
 */
package com.zensadex.consumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.zensadex.consumer.activity.CustomPerkActivity
import com.zensadex.consumer.activity.EntranceActivity
import com.zensadex.consumer.activity.LoungeActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.view.PerkButton
import org.junit.Assert.assertEquals
import org.junit.Test

/** Signs in and opens the ticket card of an order's first seat. */
fun AppTest.ticketCard(event: String, orderId: Long, email: String = "fan@example.com", password: String = "password1"): TicketsPagerActivity {
    val home = signIn(email, password)
    val pager = launch(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(home, event, SeatDisplayQuery.ShowSeatsWithOrderId(orderId)))
    // Waits both for loading to end and for the seating view to exist, since the card's buttons
    // are read right after.
    waitUntil("the ticket card") { !pager.isLoading && pager.findViewById<View>(R.id.seatingAndDeliveryView) != null }
    return pager
}

/** The texts shown in a view, in layout order. */
fun texts(view: View): List<String> = when {
    // isShown is false when the view or any ancestor is hidden or detached, so hidden parts give
    // no texts.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are walked in index order, so texts come out in layout order; leaves that are not
    // TextViews add nothing.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Always ticket, section, row, seat, e.g. TICKET 3 OF 3, VIP, A, 3.
 */
fun Activity.ticketSummary(): List<String> = listOf(R.id.ticketSummaryTicketTextView, R.id.ticketSummarySectionTextView,
    R.id.ticketSummaryRowTextView, R.id.ticketSummarySeatTextView).map { findViewById<TextView>(it).text.toString() }

class PerksTest : AppTest() {
    private fun Activity.perkButtons(): List<PerkButton> {
        val container = findViewById<ViewGroup>(R.id.perkButtonContainer)
        // Only PerkButton children count; any other view in the container is skipped.
        return (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<PerkButton>()
    }

    @Test
    fun entranceFromTheTicketCard() {
        val card = ticketCard("auroras-austin", 5002)
        // The entrance button shows the entrance name and a subtitle before anything else.
        assertEquals(listOf("Early Entry", "Your ticket includes early entry"), texts(card.view(R.id.entranceButton)).take(2))
        card.view<View>(R.id.entranceButton).performClick()
        val entrance = next(EntranceActivity::class.java)
        // The entrance card loads after the screen opens, so the wait is on its description view.
        waitUntil("the entrance card") { entrance.findViewById<View>(R.id.entranceDescription) != null }
        assertEquals("Early Entry", entrance.view<TextView>(R.id.entranceHeader).text.toString())
        assertEquals("Use the North Gate on River Road. Doors open at 6:30 PM; early entry starts at 6:00 PM.",
            entrance.view<TextView>(R.id.entranceDescription).text.toString())
        assertEquals(listOf("TICKET 3 OF 3", "VIP", "A", "3"), entrance.ticketSummary())
    }

    @Test
    fun entranceWithoutEntranceOrSeatsClosesWithASnackbar() {
        // Links and the feed open the screen through TicketsBackStack with this factory, with no seat.
        // The newcomer goes first: signing in again without logging out keeps the cache of the one before.
        for ((event, user, message) in listOf(Triple("auroras-austin", "newcomer", "You have no tickets for this event"),
                Triple("vale-seattle", "fan", "This event has no entrance information."))) {
            val password = if (user == "fan") "password1" else "password3"
            // The seat is null, so the screen has only the event to go on; each case must end in
            // its own snackbar.
            val entrance = launch(EntranceActivity::class.java, EntranceActivity.createIntent(signIn("$user@example.com", password), event, null))
            // The snackbar view is absent until shown, hence the null-safe check.
            waitUntil("the snackbar") { entrance.findViewById<View>(MaterialR.id.snackbar_text)?.isShown == true }
            assertEquals(message, entrance.view<TextView>(MaterialR.id.snackbar_text).text.toString())
            // After the message the screen finishes itself.
            waitUntil("the screen to close") { entrance.isFinishing }
        }
    }

    @Test
    fun loungeFromTheTicketCard() {
        val card = ticketCard("auroras-austin", 5002)
        card.view<View>(R.id.loungeButton).performClick()
        val lounge = next(LoungeActivity::class.java)
        assertEquals("Aurora Lounge", lounge.view<TextView>(R.id.loungeTitle).text.toString())
        assertEquals("A quiet lounge above the north stand with its own bar, open from doors until the encore.",
            lounge.view<TextView>(R.id.loungeDescription).text.toString())
        assertEquals(listOf("TICKET 1 OF 1", "VIP", "A", "3"), lounge.ticketSummary())
    }

    @Test
    fun customPerkFromTheTicketCard() {
        val card = ticketCard("auroras-austin", 5002)
        // single fails unless exactly one perk button is titled Soundcheck.
        val perk = card.perkButtons().single { texts(it).first() == "Soundcheck" }
        assertEquals(listOf("Soundcheck", "See soundcheck"), texts(perk).take(2))
        perk.performClick()
        val screen = next(CustomPerkActivity::class.java)
        assertEquals("Soundcheck", screen.view<TextView>(R.id.title).text.toString())
        assertEquals("Watch the band's soundcheck at 4:00 PM. Meet at the box office with your ticket.",
            screen.view<TextView>(R.id.description).text.toString())
        assertEquals(listOf("TICKET 1 OF 1", "VIP", "A", "3"), screen.ticketSummary())
    }

    @Test
    fun loungeAndPerksShowOnlyForTheirTiers() {
        // Order 5001's seats get neither the lounge button, its callout nor any perk button.
        val card = ticketCard("auroras-austin", 5001)
        assertEquals(View.GONE, card.view<View>(R.id.loungeButton).visibility)
        assertEquals(View.GONE, card.view<View>(R.id.loungeCallout).visibility)
        assertEquals(emptyList<String>(), card.perkButtons().map { texts(it).first() })
    }
}
