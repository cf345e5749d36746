/*
 * Covers the online check-in screen, opened from a ticket card or from an intent that carries only
 * a public event id. It checks the texts for open, postponed and unset check-in times, the
 * check-in request, and the polling that waits until the server has given every seat a queue
 * place. Tests read and set seat places on the shared server state under its lock, and changing
 * them mid-test drives the polling. Where the check-in record must be held back, the paused
 * AsyncTask executor is swapped for a list, so the test decides when the record is sent.
 * LocalStreams then yields what reached the check-in stream.
 */
package com.zensadex.consumer

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.services.kinesis.LocalStreams
import com.zensadex.consumer.activity.CheckInActivity
import com.zensadex.consumer.fragment.TicketDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * A tall screen lets the seat list lay out every row, so positions() sees each seat as a child
 * view.
 */
@Config(qualifiers = "h1000dp")
class CheckInTest : AppTest() {
    /** The queue position of each listed seat, or "unassigned". */
    private fun CheckInActivity.positions(): List<String> {
        // Only laid-out children are read; a row counts as placed when its position house view is
        // shown.
        val list = view<RecyclerView>(R.id.checkInSeatList)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            if (it.findViewById<View>(R.id.positionTextViewHouse).isShown) it.findViewById<TextView>(R.id.positionTextView).text.toString()
            else "unassigned"
        }
    }

    private fun checkInFromTicketCard(): CheckInActivity {
        // Opens check-in from the card of order 5001. The seats load after launch, so the
        // not-checked-in section is awaited before the screen is returned.
        ticketCard("auroras-austin", 5001).view<View>(R.id.seatingCheckInSection).performClick()
        return next(CheckInActivity::class.java).also { screen ->
            waitUntil("the seats") { screen.view<View>(R.id.notCheckedInSection).isShown }
        }
    }

    @Test
    fun checkInFromTheTicketCardGetsQueuePositions() {
        val checkIn = checkInFromTicketCard()
        assertEquals("The Auroras", checkIn.view<TextView>(R.id.eventArtistName).text.toString())
        assertEquals("Online check-in opens at", checkIn.view<TextView>(R.id.checkInTimePreamble).text.toString())
        assertTrue(checkIn.view<TextView>(R.id.checkInTime).text.isNotBlank())
        // Before check-in no seat has a place, so all three rows read unassigned.
        assertEquals(listOf("unassigned", "unassigned", "unassigned"), checkIn.positions())

        checkIn.view<View>(R.id.checkInButton).performClick()
        waitUntil("the positions") { checkIn.view<View>(R.id.checkedInSection).isShown }
        assertEquals(listOf("1", "2", "3"), checkIn.positions())
        // The server stored the same places 1, 2 and 3 for that event's seats, so what is shown
        // came from the server.
        assertEquals(listOf(1, 2, 3), synchronized(server) { server.seats.filter { it.eventId == 101L }.map { it.onlineCheckInPlace } })
    }

    @Test
    fun checkInFromALinkBeforeItOpensIsNotAvailable() {
        // A link's page opens the screen with this factory (TicketsBackStack).
        val home = signIn("friend@example.com", "password2")
        // Signed in as the second seed account, the screen gets only the public id and must load
        // the event itself before the seats appear.
        val checkIn = launch(CheckInActivity::class.java, CheckInActivity.createIntentFromPublicId(home, "vale-seattle"))
        waitUntil("the event") { checkIn.view<TextView>(R.id.eventArtistName).text == "Marina Vale" }
        waitUntil("the seats") { checkIn.view<View>(R.id.notCheckedInSection).isShown }
        checkIn.view<View>(R.id.checkInButton).performClick()
        // Check-in has not opened, so the screen says so and keeps the button for another try.
        waitUntil("the answer") { checkIn.view<View>(R.id.checkInNotAvailableLabel).isShown }
        assertTrue(checkIn.view<View>(R.id.checkInButton).isShown)
        // No record may reach the check-in stream when check-in is not available.
        assertTrue(LocalStreams.takeRecords("check-in").isEmpty())
    }

    @Test
    fun postponedAndUnsetCheckInTimes() {
        val card = ticketCard("auroras-austin", 5001)
        // The event held by the ticket detail fragment, so that copies differing in one field can
        // be handed straight to the screen.
        val event = (card.supportFragmentManager.fragments.first { it is TicketDetailFragment } as TicketDetailFragment).event
        // A postponed event shows the postponed texts in place of an opening time.
        val postponed = launch(CheckInActivity::class.java, CheckInActivity.createIntent(card, 1, event.copy(isPostponed = true)))
        assertEquals("This event has been postponed.", postponed.view<TextView>(R.id.checkInTimePreamble).text.toString())
        assertEquals("Check-in will open once a new date is set.", postponed.view<TextView>(R.id.checkInTime).text.toString())
        val unset = launch(CheckInActivity::class.java, CheckInActivity.createIntent(card, 1, event.copy(onlineCheckInConfiguration = null)))
        assertEquals("No check-in time has been set yet.", unset.view<TextView>(R.id.checkInTimePreamble).text.toString())
        // With no check-in configuration, the time view is hidden and only the preamble explains.
        assertFalse(unset.view<View>(R.id.checkInTime).isShown)
    }

    @Test
    fun pollingStopsOnlyWhenEverySeatHasAPosition() {
        // The record is held back from the stand-in server's stream reader, as when the stream lags.
        val sends = mutableListOf<Runnable>()
        // Background sends are queued in the list instead of running, so the record leaves only
        // when the test runs it.
        ShadowPausedAsyncTask.overrideExecutor { sends.add(it) }
        val checkIn = checkInFromTicketCard()
        checkIn.view<View>(R.id.checkInButton).performClick()
        waitUntil("the record") { sends.isNotEmpty() }
        // single() also fails if the check-in queued more than one send.
        sends.single().run()
        assertEquals(1, LocalStreams.takeRecords("check-in").size)

        // Sets one seat's place directly on the server, as the stream reader would once it had the
        // record.
        fun place(seatId: Long, place: Int) = synchronized(server) { server.seats.first { it.id == seatId }.onlineCheckInPlace = place }
        place(9001, 7)
        place(9002, 8)
        val end = SystemClock.uptimeMillis() + 6000
        // The looper clock moves on six seconds while the third seat still has no place.
        waitUntil("three polls") { SystemClock.uptimeMillis() > end }
        assertTrue(checkIn.view<View>(R.id.securingPositionButton).isShown)
        // A partial set of places must not finish check-in: the securing button stays and the
        // checked-in section stays hidden.
        assertFalse(checkIn.view<View>(R.id.checkedInSection).isShown)
        place(9003, 9)
        waitUntil("the positions") { checkIn.view<View>(R.id.checkedInSection).isShown }
        // Once the last seat has a place, a later poll ends the wait, and the shown places are the
        // server's 7, 8 and 9.
        assertEquals(listOf("7", "8", "9"), checkIn.positions())
    }

    @Test
    fun pollingEndsWhenTheScreenCloses() {
        val sends = mutableListOf<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { sends.add(it) }
        val card = ticketCard("auroras-austin", 5001)
        val event = (card.supportFragmentManager.fragments.first { it is TicketDetailFragment } as TicketDetailFragment).event
        // Built through a controller rather than launch, so the test can later drive the screen
        // through pause, stop and destroy.
        val screen = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent(card, 1, event)).setup()
        waitUntil("the seats") { screen.get().view<View>(R.id.notCheckedInSection).isShown }
        screen.get().view<View>(R.id.checkInButton).performClick()
        waitUntil("the record") { sends.isNotEmpty() }
        sends.single().run()
        // Drains the stream so the sent record does not linger into a later test.
        LocalStreams.takeRecords("check-in")
        // Every poll now gets a 503 with an error body; counting the answered calls shows whether
        // polling goes on.
        gateway(503, "{\"errors\":[{\"message\":\"Unavailable\",\"attribute\":\"base\"}]}") { calls ->
            waitUntil("a failed poll") { calls.get() >= 1 }
            // A first failed poll proves polling was running before the screen is torn down.
            screen.pause().stop().destroy()
            val polls = calls.get()
            val end = SystemClock.uptimeMillis() + 6000
            waitUntil("three poll periods") { SystemClock.uptimeMillis() > end }
            // One more call is allowed for a poll already in flight at destroy; any more means
            // polling outlived the screen.
            assertTrue("${calls.get()} polls", calls.get() <= polls + 1)
        }
    }

    @Test
    fun emptySeatListWhileCheckingInReportsAnIncident() {
        val checkIn = checkInFromTicketCard()
        synchronized(server) {
            // All three seats are transferred away after the screen loaded them, so the check-in
            // finds no seats for this user and event.
            server.createTransfers(server.userByEmail("fan@example.com")!!, server.event("auroras-austin"), listOf(9001, 9002, 9003), "friend@example.com")
        }
        checkIn.view<View>(R.id.checkInButton).performClick()
        waitUntil("the error") { checkIn.view<View>(R.id.checkInError).isShown }
        assertFalse(checkIn.view<View>(R.id.checkedInSection).isShown)
        // The incident is reported in the background, so it is awaited apart from the error view.
        waitUntil("the incident") { synchronized(server) { server.incidents.isNotEmpty() } }
        val incident = synchronized(server) { server.incidents.single() }
        assertEquals("No user seats found for event while checking in", incident.description)
        // The details hold the user id as a Double, so it is compared as 1.0.
        assertEquals(mapOf("event_public_identifier" to "auroras-austin", "user_id" to 1.0), incident.details)
        assertEquals("low" to "ZensaDex Android App", incident.level to incident.client)
    }
}
