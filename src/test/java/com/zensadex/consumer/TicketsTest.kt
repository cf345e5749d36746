/*
 * Tests TicketsPagerActivity against the shared server. It covers loading an order's tickets and
 * reading them offline from the cache, past and missing events, the delivery-info barcode dialog,
 * transfers by email and their cancellation, packages with hotel rooms, and how each
 * SeatDisplayQuery picks its seats. Most tests sign in and open the pager through ticketsScreen,
 * which waits for loading to finish. The card helpers then find the fragment that currently shows
 * a given seat. Server data is changed or read only inside synchronized(server), often before the
 * pager opens so that the load sees the change. offline stops the app server for one block and
 * restarts it even if the block throws.
 */
package com.zensadex.consumer

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zensadex.consumer.activity.PackageActivity
import com.zensadex.consumer.activity.TicketTransferActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.cache.SeatImageLoader
import com.zensadex.consumer.fragment.DeliveryInfoDialogFragment
import com.zensadex.consumer.fragment.TicketDetailBaseFragment
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.model.SeatDisplayQuery.ShowNoSeats
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsInFirstGroup
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat
import com.zensadex.consumer.model.SeatDisplayQuery.ShowSeatsWithOrderId
import com.zensadex.standin.AppState
import com.zensadex.standin.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** J11-J16: the tickets of an event, the entry barcode, ticket transfers and packages. */
class TicketsTest : AppTest() {
    /**
     * Shadow of the application, used to read and peek at the activities the screens start.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** Signs in and opens the tickets as the app's callers do, then waits for the reload. */
    private fun tickets(eventId: String, query: SeatDisplayQuery, tooDeep: Boolean = false, email: String = "fan@example.com",
                        password: String = "password1"): TicketsPagerActivity = ticketsScreen(eventId, query, tooDeep, email, password).get()

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen or take
     * it through its lifecycle; it signs in again on each call.
     */
    private fun ticketsScreen(eventId: String, query: SeatDisplayQuery, tooDeep: Boolean = false, email: String = "fan@example.com",
                              password: String = "password1"): ActivityController<TicketsPagerActivity> {
        val home = signIn(email, password)
        // setup() takes the activity through create, start and resume. The intent comes from
        // newIntent with the home screen as the caller, and passes the query and the tooDeep flag
        // along.
        val screen = Robolectric.buildActivity(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(home, eventId, query, tooDeep)).setup()
        waitUntil("the tickets to load") { !screen.get().isLoading }
        return screen
    }

    /** The card of a seat as the pager shows it now. */
    private fun TicketsPagerActivity.cardOf(seatId: Long): TicketDetailBaseFragment =
        supportFragmentManager.fragments.filterIsInstance<TicketDetailBaseFragment>().last { it.seat.id == seatId && it.view != null }

    private fun TicketsPagerActivity.card(seatId: Long): View = cardOf(seatId).requireView()

    /**
     * Taps the card's delivery section, then waits for a DeliveryInfoDialogFragment with a view;
     * the view check skips dialogs not yet created or already torn down.
     */
    private fun TicketsPagerActivity.deliveryInfo(seatId: Long): DeliveryInfoDialogFragment {
        card(seatId).findViewById<View>(R.id.seatingDeliverySection).performClick()
        var dialog: DeliveryInfoDialogFragment? = null
        waitUntil("the delivery info") {
            dialog = supportFragmentManager.fragments.filterIsInstance<DeliveryInfoDialogFragment>().lastOrNull { it.view != null }
            dialog != null
        }
        return dialog!!
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.label(id: Int) = view<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun snackbar(root: View): String {
        // The snackbar's text view comes from the Material library's id, and the wait ends once
        // any snackbar exists under root.
        waitUntil("a snackbar") { root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return root.text(com.google.android.material.R.id.snackbar_text)
    }

    private fun Activity.snackbar() = snackbar(window.decorView)

    /** Answers the confirmation that shows with its positive button and gives its message. */
    private fun confirm(): String {
        // Cast as AlertDialog so its buttons can be reached; this fails if no dialog has been
        // shown since the last reset.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val message = shadowOf(dialog).message.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clears the recorded latest dialog, so the next confirm cannot answer this same dialog
        // again.
        ShadowAlertDialog.reset()
        return message
    }

    /**
     * first() throws if no seat has that id.
     */
    private fun serverSeat(id: Long) = synchronized(server) { server.seats.first { it.id == id } }

    private fun transferOnServer(seatId: Long, to: String) = synchronized(server) {
        val seat = server.seats.first { it.id == seatId }
        // Creates the transfer as the seat's current holder, for the seat's own event.
        server.createTransfers(server.user(seat.holderId), server.eventOf(seat), listOf(seatId), to)
    }

    private fun <T> offline(block: () -> T): T {
        // Every call inside block sees the app server as unreachable; the finally restores it even
        // when an assertion fails.
        StandIns.appServer.stop()
        try {
            return block()
        } finally {
            StandIns.appServer.start(18080)
        }
    }

    @Test
    fun viewTheTicketsOfAnOrder() {
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        assertEquals("THE AURORAS", pager.label(R.id.artistNameLabel))
        assertEquals("Riverside Amphitheater, Austin, TX", pager.label(R.id.venueLabel))
        // Order 5001 holds two seats, and the pager opens on the first of them.
        assertEquals("TICKET 1 OF 2", pager.label(R.id.ticketIndexLabel))
        assertEquals(listOf("11", "12"), listOf(9001L, 9002L).map { pager.card(it).text(R.id.seatingSeatText) })
        waitUntil("the hologram of a mobile ticket") { pager.view<View>(R.id.authenticityHologram).alpha == 1f }
        pager.finish()

        // Offline, the cached tickets show at once and the failed reload says why.
        offline {
            // A fresh pager for the same order while the server is down: the card must come from
            // what the first visit cached.
            val again = launch(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(pager, "auroras-austin", ShowSeatsWithOrderId(5001)))
            assertEquals("12", again.card(9002).text(R.id.seatingSeatText))
            assertEquals("No internet connection detected.", again.snackbar())
        }
    }

    @Test
    fun pastEventGetsThePastEventCard() {
        // A past event shows the past-event text in place of the QR code, along with the order
        // number and the entry gate.
        val card = tickets("auroras-seattle-past", ShowSeatsInFirstGroup).card(9008)
        assertEquals(listOf("PAST EVENT", "ZD-5005", "Main Gate"), listOf(R.id.ticketQrCodeText, R.id.orderNumberText, R.id.portalText).map { card.text(it) })
    }

    @Test
    fun eventWithoutTicketsEndsInTheAlert() {
        // An event that is gone: every call fails, the optional ones too, and the load still ends.
        val pager = tickets("gone-event", ShowSeatsInFirstGroup)
        assertTrue(pager.snackbar().startsWith("You have no tickets for this event."))
        // After the alert, the screen closes by itself.
        waitUntil("the screen to close") { pager.isFinishing }
    }

    @Test
    fun tooDeepLinkSaysWhoHasTheSeat() {
        // The transfer is made before the pager opens, so the tooDeep lookup finds a new holder
        // and names the recipient's address.
        transferOnServer(9003, "friend@example.com")
        tickets("auroras-austin", ShowSeatsWithOrderId(5002), tooDeep = true)
        assertEquals("That seat has been transferred to friend@example.com", alertMessage())
    }

    @Test
    fun showTheSecureEntryBarcode() {
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5002))
        // The token is captured before the dialog opens. Opening the dialog should fetch a fresh
        // token, so the wait ends once the dialog's copy differs, and that copy must then match
        // the server's current value.
        val issued = serverSeat(9003).secureEntryToken
        val dialog = pager.deliveryInfo(9003)
        waitUntil("the refreshed token") { dialog.seat.secureEntryToken != issued }
        assertEquals(serverSeat(9003).secureEntryToken, dialog.seat.secureEntryToken)
        assertTrue(dialog.requireView().shown(R.id.secureEntryView))
    }

    @Test
    fun deliveryInfoClosesWhenTheScreenIsRecreated() {
        val screen = ticketsScreen("auroras-austin", ShowSeatsWithOrderId(5001))
        screen.get().deliveryInfo(9001)
        // recreate() destroys and rebuilds the activity, and the dialog must not come back with
        // it; settle lets pending work finish before the check.
        screen.recreate()
        settle()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is DeliveryInfoDialogFragment })
    }

    @Test
    fun failedBarcodeRefreshShowsItsSnackbar() {
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5002))
        offline {
            // The dialog is opened while offline so that its token refresh fails. The snackbar is
            // searched from the dialog view's root, not from the activity.
            val dialog = pager.deliveryInfo(9003)
            assertEquals("Sorry, we were unable to refresh your barcode.", snackbar(dialog.requireView().rootView))
        }
    }

    @Test
    fun barcodeChoiceFollowsDeliveryTypeAndToken() {
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        // Waits until the barcode image is cached for seat 9001, so the dialog below takes its
        // barcode branch.
        waitUntil("the cached barcode") { SeatImageLoader.getBarcodeBitmap(pager.cardOf(9001).seat) != null }
        val barcode = pager.deliveryInfo(9001).requireView()
        assertEquals("5001900111", barcode.text(R.id.headerMessage))
        // Seat 9001 shows its barcode with the house delivery icon and no secure-entry view,
        // unlike seat 9003 in showTheSecureEntryBarcode.
        assertTrue(barcode.shown(R.id.deliveryIconHouse) && !barcode.shown(R.id.secureEntryView))

        // Without a token or a barcode yet, a placeholder says it is being made.
        val seat = pager.cardOf(9002).seat
        val pending = DeliveryInfoDialogFragment.newInstance()
        // Builds the dialog by hand from a copy of seat 9002 with its barcode URL and barcode
        // removed, which reaches the placeholder branch without changing the server.
        pending.setup(seat.copy(barcodeUrl = null, barcode = null), seat.ticketDeliveryInfo!!, DeliveryInfoDialogFragment.DeliveryStyling.NORMAL)
        pending.show(pager.supportFragmentManager, null)
        waitUntil("the placeholder") { pending.view != null }
        assertEquals(pager.getString(R.string.barcode_generation_message), pending.requireView().text(R.id.deliveryIconTextOverlay))

        // A print-at-home ticket shows its delivery message and no barcode.
        pager.finish()
        // Order 5003 of a different event holds a print-at-home seat.
        val print = launch(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(pager, "vale-seattle", ShowSeatsWithOrderId(5003)))
        waitUntil("the tickets to load") { !print.isLoading }
        val info = print.deliveryInfo(9004).requireView()
        assertEquals("Print at Home", info.text(R.id.deliveryTypeLabel))
        assertFalse(info.shown(R.id.secureEntryView) || info.shown(R.id.headerMessage))
    }

    @Test
    fun transferATicketByEmail() {
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        pager.card(9001).findViewById<View>(R.id.transferButton).performClick()
        // Peeking leaves the intent queued, so next() below can still open it, and the request is
        // kept to hand the result back to the pager later.
        val request = app.peekNextStartedActivity()
        val transfer = next(TicketTransferActivity::class.java)
        val email = transfer.view<EditText>(R.id.transfereeEmailText)
        val button = transfer.view<View>(R.id.transferTicketButton)
        // The transfer button stays disabled while the email field is empty.
        assertFalse(button.isEnabled)

        // A refused transfer shows its error and keeps the screen open for another try.
        email.setText("fan@example.com")
        // The user's own address passes the confirmation but is refused by the server, and the
        // screen stays open.
        button.performClick()
        assertEquals("to fan@example.com", confirm())
        assertEquals("You cannot transfer tickets to yourself", alertMessage())
        assertFalse(transfer.isFinishing)

        email.setText("pal@example.com")
        button.performClick()
        assertEquals("to pal@example.com", confirm())
        waitUntil("the transfer") { transfer.isFinishing }
        // The transfer screen's result is handed to the pager by hand. The pager is then expected
        // to show a "Transfer Pending" alert and reload its tickets.
        shadowOf(pager).receiveResult(request, shadowOf(transfer).resultCode, shadowOf(transfer).resultIntent)
        assertEquals("Transfer Pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        waitUntil("the reload") { !pager.isLoading }
        val card = pager.card(9001)
        assertEquals("PENDING TRANSFER TO" to "pal@example.com", card.text(R.id.transferHeadingText) to card.text(R.id.transfereeEmailText))
    }

    @Test
    fun cancelAPendingTransfer() {
        // The transfer exists before the load, so the card opens with the cancel button.
        transferOnServer(9001, "pal@example.com")
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        pager.card(9001).findViewById<View>(R.id.cancelTransferButton).performClick()
        assertEquals("Are you sure?", confirm())
        waitUntil("the ticket back") { !pager.card(9001).shown(R.id.transferSection) }
        assertTrue(pager.card(9001).shown(R.id.transferButton))
        // single() also checks that the server holds exactly one transfer, now cancelled.
        assertEquals(AppState.CANCELLED, synchronized(server) { server.transfers.single().status })
    }

    @Test
    fun cancelAnsweredAfterTheScreenClosed() {
        transferOnServer(9001, "pal@example.com")
        val screen = ticketsScreen("auroras-austin", ShowSeatsWithOrderId(5001))
        screen.get().card(9001).findViewById<View>(R.id.cancelTransferButton).performClick()
        // The server answers once the screen has closed.
        synchronized(server) {
            confirm()
            shadowOf(Looper.getMainLooper()).idle()
            screen.pause().stop().destroy()
        }
        waitUntil("the cancel") { synchronized(server) { server.transfers.single().status } == AppState.CANCELLED }
        // Lets the late answer's remaining work run against the destroyed screen.
        settle()
    }

    @Test
    fun cancelThatCameTooLateReloadsOrSaysWhy() {
        transferOnServer(9001, "pal@example.com")
        transferOnServer(9002, "mate@example.com")
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        synchronized(server) {
            // These server changes come after the pager has loaded, so both cards still show
            // pending transfers. The first transfer in the list belongs to seat 9001, and seat
            // 9002's recipient signs up here.
            server.cancelTransfer(server.user(1), server.event("auroras-austin"), server.transfers.first().id.toString())
            server.signUp("mate@example.com", "password4", "Kim", "Lee", null)
        }
        // Accepted meanwhile: the server's reason shows and the card stays.
        pager.card(9002).findViewById<View>(R.id.cancelTransferButton).performClick()
        confirm()
        assertEquals("This transfer has already been accepted", pager.snackbar())
        // Already cancelled elsewhere (404): the tickets reload.
        pager.card(9001).findViewById<View>(R.id.cancelTransferButton).performClick()
        confirm()
        waitUntil("the reload") { !pager.card(9001).shown(R.id.transferSection) }
    }

    @Test
    fun cardsShowTheirTransferState() {
        transferOnServer(9001, "pal@example.com")
        transferOnServer(9002, "friend@example.com")
        val pager = tickets("auroras-austin", ShowSeatsWithOrderId(5001))
        val pending = pager.card(9001)
        // The transfer to pal stays pending with a cancel button, while the one to friend reads as
        // transferred and hides the holder sections.
        assertEquals("PENDING TRANSFER TO", pending.text(R.id.transferHeadingText))
        assertTrue(pending.shown(R.id.cancelTransferButton) && !pending.shown(R.id.transferButton))
        val transferred = pager.card(9002)
        assertEquals("TRANSFERRED TO" to "friend@example.com", transferred.text(R.id.transferHeadingText) to transferred.text(R.id.transfereeEmailText))
        assertFalse(transferred.shown(R.id.cancelTransferButton) || transferred.shown(R.id.ticketHolderSections))
        pager.finish()

        // The receiver holds it as an own ticket, in none of the receiver's orders.
        val received = tickets("auroras-austin", ShowNoSeats, email = "friend@example.com", password = "password2").card(9002)
        assertTrue(!received.shown(R.id.transferSection) && received.shown(R.id.transferButton))
    }

    @Test
    fun transferAPackage() {
        val pager = tickets("auroras-denver", ShowSeatsWithOrderId(5004))
        pager.card(9007).findViewById<View>(R.id.transferPackageButton).performClick()
        // The package button opens a web page whose path carries the order id 5004.
        assertEquals("http://localhost/user_packages/5004/transfer", app.nextStartedActivity.dataString)
    }

    @Test
    fun viewAPackage() {
        val pager = tickets("auroras-denver", ShowSeatsWithOrderId(5004))
        val card = pager.card(9007)
        val room = serverSeat(9007).hotelRoom!!
        // Formats with US month names in UTC and upper-cases the result, to match the card's date
        // labels.
        fun day(date: Date) = SimpleDateFormat("MMM d", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date).uppercase()
        // Each expected value lines up with the view id in the same position of the second list.
        assertEquals(listOf("Northern Lights Weekend", "ROOM 1 of 1", "Mesa Grand Hotel", "King Room", room.description,
            day(room.checkInDate!!), day(room.checkOutDate!!), day(room.extraNights.single())),
            listOf(R.id.packageNameTextView, R.id.hotelNumber, R.id.hotelNameTextView, R.id.hotelRoomTypeTextView,
                R.id.hotelRoomTypeDescriptionTextView, R.id.checkinDateTextView, R.id.checkoutDateTextView, R.id.extraNightDateText).map { card.text(it) })

        card.findViewById<View>(R.id.viewPackageDetails).performClick()
        val pkg = next(PackageActivity::class.java)
        assertEquals("Northern Lights Weekend" to "Hotel Package", pkg.label(R.id.packageNameTextView) to pkg.label(R.id.tierNameTextView))
        // The description is shown later than the labels, so it is waited for before reading.
        waitUntil("the description") { pkg.findViewById<TextView>(R.id.packageDescription) != null }
        val description = pkg.view<TextView>(R.id.packageDescription).text as Spanned
        assertTrue(description.toString().contains("Soundcheck access"))
        // single() requires exactly one link in the description, pointing to the help page.
        assertEquals("http://localhost/packages/help", description.getSpans(0, description.length, URLSpan::class.java).single().url)
    }

    @Test
    fun hotelRoomsAreNumberedAcrossTheSeats() {
        // Adds three seats to order 5004, copied from seat 9007 with their ids as seat numbers:
        // 9010 with no room, 9011 with a different room, and 9012 sharing 9007's room.
        synchronized(server) {
            val template = server.seats.first { it.id == 9007L }
            val other = AppState.HotelRoom(72, "Queen Room", "Mesa Grand Hotel", "", emptyList(), null, null, emptyList())
            listOf(9010L to null, 9011L to other, 9012L to template.hotelRoom).forEach { (id, room) ->
                server.seats.add(with(template) {
                    AppState.Seat(id, eventId, orderId, section, row, "$id", tierId, deliveryType, null, null, null, null, null,
                        false, packageId, room, transferPageLink, holderId)
                })
            }
        }
        val pager = tickets("auroras-denver", ShowSeatsWithOrderId(5004))
        // Two rooms in all: 9007 and 9012 share room 1 and 9011 has room 2, while 9010 has no room
        // and is not counted.
        assertEquals("ROOM 1 of 2", pager.card(9007).text(R.id.hotelNumber))
        // Page 4 moves the pager far enough for the added cards to be created; card throws until
        // 9012 exists, so runCatching turns that into a false result for the wait.
        pager.view<ViewPager>(R.id.ticketsPager).currentItem = 4
        waitUntil("the last cards") { runCatching { pager.card(9012) }.isSuccess }
        assertEquals(listOf("ROOM 2 of 2", "ROOM 1 of 2"), listOf(9011L, 9012L).map { pager.card(it).text(R.id.hotelNumber) })
    }

    @Test
    fun seatDisplayQueriesPickTheirSeats() {
        // Seat 9009 of another event is sent to this user, so it belongs to none of the user's
        // orders.
        transferOnServer(9009, "fan@example.com")
        // The first group is the latest order; seats sent to the user are in none of the user's orders.
        val latest = tickets("auroras-austin", ShowSeatsInFirstGroup)
        // The latest order for this event holds only seat 9003.
        assertEquals("TICKET 1 OF 1" to "3", latest.label(R.id.ticketIndexLabel) to latest.card(9003).text(R.id.seatingSeatText))
        val received = launch(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(latest, "vale-seattle", ShowNoSeats))
        waitUntil("the received ticket") { !received.isLoading }
        assertEquals("TICKET 1 OF 1" to "8", received.label(R.id.ticketIndexLabel) to received.card(9009).text(R.id.seatingSeatText))
        // A query that picks none of the seats shows no card.
        val none = launch(TicketsPagerActivity::class.java, TicketsPagerActivity.newIntent(latest, "auroras-austin", ShowNoSeats))
        waitUntil("the tickets to load") { !none.isLoading }
        // The adapter reports zero pages, not merely a hidden card.
        assertEquals(0, none.view<ViewPager>(R.id.ticketsPager).adapter!!.count)

        // Fetches both events' seats directly, then runs the query logic on the combined list
        // without a screen.
        val seats = listOf("auroras-austin", "vale-seattle").flatMap { ZensaDexApi.instance.getUserSeatsSync(it)!!.userSeats!! }
        fun shown(query: SeatDisplayQuery) = query.toShowSeatsState(seats).filterSeats(seats).map { it.id }
        assertEquals(listOf(9001L, 9002L), shown(ShowSeatsWithOrderId(5001)))
        // Seat 9002 pulls in its whole order, 5001.
        assertEquals(listOf(9001L, 9002L), shown(ShowSeatsInSameGroupingAsSeat(9002)))
        // A received seat forms a group of its own.
        assertEquals(listOf(9009L), shown(ShowSeatsInSameGroupingAsSeat(9009)))
        // On the combined list, the first group is order 5003 of the other event.
        assertEquals(listOf(9004L, 9005L), shown(ShowSeatsInFirstGroup))
        // Seat id 1 matches no seat, and the query then shows every seat.
        assertEquals(seats.map { it.id }, shown(ShowSeatsInSameGroupingAsSeat(1)))
    }
}
