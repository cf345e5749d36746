/*
 * Tests the transportation choices for a ticket, parking passes and Uber credit, from the ticket
 * card's button through TransportationActivity. It runs against the shared server and the Uber API
 * server in StandIns. Helpers give a seat an Uber code on the server, open the screen with
 * OfflineCache cleared, and answer alerts while skipping progress dialogs. Several tests hand
 * TransportationActivity's result back to the ticket card by hand and wait for the card to reload.
 * The last test calls ticketState directly to pin down how the options, the seat's pass or code
 * and the Uber configuration pick a TicketState.
 */
package com.zensadex.consumer

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.uber.sdk.android.core.auth.AccessTokenManager
import com.uber.sdk.core.auth.AccessToken
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.activity.TransportationActivity
import com.zensadex.consumer.api.UberVoucherRedeemer
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.fragment.TicketDetailFragment
import com.zensadex.consumer.model.ParkingState
import com.zensadex.consumer.model.SeatDisplayQuery
import com.zensadex.consumer.model.TicketState
import com.zensadex.consumer.model.UberState
import com.zensadex.consumer.model.ticketState
import com.zensadex.standin.AppState
import com.zensadex.standin.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

class TransportationTest : AppTest() {
    /**
     * The first two texts under the transportation button, compared as the button's heading and
     * subheading.
     */
    private fun TicketsPagerActivity.transportLabel() = texts(view(R.id.transportationButton)).take(2)

    private fun text(screen: TransportationActivity, id: Int) = screen.view<TextView>(id).text.toString()

    /** Waits for a shown alert (not a progress dialog), taps one of its buttons and gives its title and message. */
    private fun answer(button: Int = AlertDialog.BUTTON_POSITIVE): Pair<String?, String> {
        var alert: AlertDialog? = null
        waitUntil("an alert") {
            alert = ShadowAlertDialog.getLatestAlertDialog()
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by type. Requiring
            // isShowing skips an alert that was already dismissed.
            alert.let { it != null && it !is ProgressDialog && it.isShowing }
        }
        // Read before the tap, since the tap dismisses the dialog.
        val shown = shadowOf(alert).title?.toString() to shadowOf(alert).message.toString()
        alert!!.getButton(button).performClick()
        // Waiting for the dismissal keeps the next answer call from picking up this same alert.
        waitUntil("the alert to close") { !alert!!.isShowing }
        return shown
    }

    private fun openTransport(event: String, seatId: Long): TransportationActivity {
        // Clears cached data so the screen reads the passes and codes the test just changed on the
        // server.
        OfflineCache.clear()
        return launch(TransportationActivity::class.java,
            TransportationActivity.createIntent(RuntimeEnvironment.getApplication(), event, seatId, SeatDisplayQuery.ShowSeatsInSameGroupingAsSeat(seatId)))
    }

    /** Gives the seat an Uber code on the stand-in server, as a reservation would. */
    private fun uberCode(seatId: Long, apiType: String = "voucher_program", applied: Boolean = false, start: Date? = null): String = synchronized(server) {
        val seat = server.seats.first { it.id == seatId }
        val event = server.eventOf(seat)
        // The code uses the seat id both as its own id and as its seat. It is valid from six hours
        // before the event start, unless start is given, until six hours after.
        val code = AppState.UberCode(seatId, seatId, event.id, "ZDXTEST$seatId", applied, event.uber!!.description,
            start ?: Date(event.startsAt.time - 6 * AppState.HOUR), Date(event.startsAt.time + 6 * AppState.HOUR), apiType)
        server.uberCodes.add(code)
        // Linking the seat to the code is what makes the app treat the ticket as having Uber
        // credit.
        seat.uberCodeId = code.id
        code.code
    }

    @Test
    fun reserveParkingFromTheTicketCard() {
        val card = ticketCard("auroras-austin", 5001)
        assertEquals(listOf("Uber • Parking", "Select transportation option"), card.transportLabel())
        card.view<View>(R.id.transportationButton).performClick()
        val transport = next(TransportationActivity::class.java)
        waitUntil("the choices") { transport.findViewById<View>(R.id.selectParkingButton)?.isShown == true }
        // This event offers both choices, with the lead time taken from the server.
        assertEquals("Choose Uber or parking up to 2 hours before the show.", text(transport, R.id.transportationSelectHeaderTextView))
        assertTrue(transport.view<View>(R.id.selectUberButton).isShown)

        transport.view<View>(R.id.selectParkingButton).performClick()
        assertEquals("Reserve parking?", answer().first)
        waitUntil("the parking pass") { transport.findViewById<View>(R.id.parkingName)?.isShown == true }
        // The pass is looked up through the seat, so its code is whatever the server issued on
        // reservation.
        val pass = synchronized(server) { server.parkingPassOf(server.seats.first { it.id == 9001L })!! }
        assertEquals(listOf("Lot B Parking", "Your parking pass is confirmed.", "Please show this barcode to the attendant", pass.code),
            listOf(R.id.parkingName, R.id.digitalParkingStatus, R.id.digitalParkingDescription, R.id.parkingBarCodeText).map { text(transport, it) })

        transport.finish()
        // Hands the transportation result back to the card, whose label must then switch to the
        // reserved pass.
        shadowOf(card).receiveResult(transport.intent, shadowOf(transport).resultCode, shadowOf(transport).resultIntent)
        waitUntil("the ticket card to reload") { !card.isLoading && card.transportLabel() == listOf("Parking", "Your parking pass") }
    }

    @Test
    fun parkingPassTextByDeliveryType() {
        signIn()
        val expected = mapOf(
            "pdf" to listOf("Your parking pass will be emailed to you at fan@example.com closer to the show.", "This venue requires a physically printed .pdf for parking."),
            "guest_list" to listOf("Alex Rivera has been added to the guest list at the parking lot.",
                "Please proceed to the entrance of the parking lot on the evening of the show, and present your photo ID to the parking attendant for entry."),
            "physical" to listOf("Your parking pass will be mailed to you.",
                "Please bring your printed parking pass and present it at the parking entrance when you arrive."),
            "digital" to listOf("Your parking pass is confirmed."))
        for ((type, texts) in expected) {
            synchronized(server) {
                // Each round adds a pass with the next id (size + 1) and points seat 9001 at it,
                // so the screen always shows the newest delivery type.
                server.parkingPasses.add(AppState.ParkingPass(server.parkingPasses.size + 1L, 9001, 101, null, "Lot B Parking", "Lot B", type, null))
                server.seats.first { it.id == 9001L }.parkingPassId = server.parkingPasses.size.toLong()
            }
            val transport = openTransport("auroras-austin", 9001)
            waitUntil("the $type pass") { transport.findViewById<View>(R.id.parkingName)?.isShown == true }
            // Skips the first two texts in the perk card and compares the rest with the expected
            // lines for the type.
            val shown = texts(transport.view(R.id.perkCardFragmentContainer)).drop(2)
            assertEquals(type, texts, shown)
            // The barcode-processing image shows for the digital type only.
            assertEquals(type, type == "digital", transport.view<View>(R.id.parkingBarCodeIsProcessingImage).isShown)
        }
    }

    @Test
    fun claimUberCreditAndApplyIt() {
        val card = ticketCard("auroras-denver", 5004)
        assertEquals(listOf("Uber", "Up to $30 of Uber credit"), card.transportLabel())
        card.view<View>(R.id.transportationButton).performClick()
        val transport = next(TransportationActivity::class.java)
        // This event offers only Uber, so the confirmation comes at once, without a choice screen.
        assertEquals("Choose Uber?", answer().first)
        waitUntil("the Uber credit") { transport.findViewById<View>(R.id.uberLogin)?.isShown == true }
        assertEquals("Uber credit for your ride to Canyon Arena.", text(transport, R.id.uberDescription))
        // The result is already set to OK once Uber is chosen, before the credit is applied.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(transport).resultCode)

        transport.view<View>(R.id.uberLogin).performClick()
        assertEquals("You have $30 of Uber credit.", text(transport, R.id.topText))
        transport.view<View>(R.id.uberApplyCode).performClick()
        assertEquals("Uber voucher code has been applied to your Uber account.", answer().second)
        assertTrue(transport.view<View>(R.id.requestUber).isShown)
        val code = synchronized(server) { server.uberCodeOf(server.seats.first { it.id == 9006L })!! }
        assertTrue(code.applied)
        // The Uber API server records the redemption under the code together with the token that
        // AccessTokenManager holds.
        assertEquals(AccessTokenManager(transport).accessToken!!.token, StandIns.uberApiServer.redeemed[code.code])
    }

    @Test
    fun requestARideToTheVenue() {
        signIn()
        // The code is already applied and a token is set, so the screen goes straight to the ride
        // button.
        uberCode(9001, applied = true)
        AccessTokenManager(RuntimeEnvironment.getApplication()).setAccessToken(AccessToken("uber-token"))
        val transport = openTransport("auroras-austin", 9001)
        waitUntil("the ride button") { transport.findViewById<View>(R.id.requestUber)?.isShown == true }
        // The credit is shown as a total, with the amount available for each way.
        assertEquals("You have $20 of Uber credit\n(up to $10 each way).", text(transport, R.id.topText))
        transport.view<View>(R.id.requestUber).performClick()
        // The credit starts in the future, six hours before the show, so an alert says when before
        // the ride opens.
        assertTrue(answer().second.startsWith("Your Uber credit will be active starting at "))
        val ride = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, ride.action)
        // Decoded so that the coordinates and names read plainly: the pickup is the rider's
        // location and the drop-off is the venue.
        assertEquals("uber://?client_id=local-uber-client&action=setPickup&pickup=my_location&dropoff[latitude]=30.2603&dropoff[longitude]=-97.749" +
            "&dropoff[nickname]=Riverside Amphitheater&dropoff[formatted_address]=Austin, TX", Uri.decode(ride.dataString))
    }

    @Test
    fun creditAlreadyActiveOpensTheRideAtOnce() {
        signIn()
        // The credit started a second ago, so the ride opens with no alert.
        uberCode(9006, applied = true, start = Date(System.currentTimeMillis() - 1000))
        AccessTokenManager(RuntimeEnvironment.getApplication()).setAccessToken(AccessToken("uber-token"))
        val transport = openTransport("auroras-denver", 9006)
        waitUntil("the ride button") { transport.findViewById<View>(R.id.requestUber)?.isShown == true }
        transport.view<View>(R.id.requestUber).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString!!.startsWith("uber:"))
        assertFalse(ShadowAlertDialog.getShownDialogs().any { it is AlertDialog && it !is ProgressDialog })
    }

    @Test
    fun applyErrorsShowTheirMessageAndReportIncidents() {
        signIn()
        AccessTokenManager(RuntimeEnvironment.getApplication()).setAccessToken(AccessToken("uber-token"))
        // A promo_code type counts as outdated: the app refuses it without redeeming anything.
        uberCode(9006, apiType = "promo_code")
        val outdated = openTransport("auroras-denver", 9006)
        waitUntil("the apply button") { outdated.findViewById<View>(R.id.uberApplyCode)?.isShown == true }
        outdated.view<View>(R.id.uberApplyCode).performClick()
        assertEquals("You have an outdated Uber code that Uber can no longer apply. Please contact support to receive a valid Uber code.", answer().second)
        assertFalse(StandIns.uberApiServer.redeemed.containsKey("ZDXTEST9006"))

        // The code was redeemed once already (on another device, or before the app could mark it applied).
        val code = uberCode(9001)
        var redeemed = false
        // Redeeming the code once directly with the Uber API makes the app's later attempt fail as
        // already redeemed.
        UberVoucherRedeemer.redeemVoucher(AccessToken("uber-token"), code, object : UberVoucherRedeemer.RedeemVoucherCallback {
            override fun onSuccess() { redeemed = true }
            override fun onError(error: UberVoucherRedeemer.RedeemVoucherError) {}
            override fun onUnauthorized() {}
        })
        waitUntil("the first redeem") { redeemed }
        val again = openTransport("auroras-austin", 9001)
        waitUntil("the apply button") { again.findViewById<View>(R.id.uberApplyCode)?.isShown == true }
        again.view<View>(R.id.uberApplyCode).performClick()
        assertEquals("You have already applied Uber credit for this event to this Uber account.", answer().second)
        // The failure is reported to the server as an incident.
        waitUntil("the incident") { synchronized(server) { server.incidents.isNotEmpty() } }
        val incident = synchronized(server) { server.incidents.single() }
        val details = incident.details as Map<*, *>
        assertEquals("Failed to redeem Uber code" to "low", incident.description to incident.level)
        assertEquals(listOf("fan@example.com", code, "code_already_redeemed"), listOf(details["user_email"], details["uber_code"], details["uber_error_code"]))
        // The failed redeem must not mark the code as applied.
        assertFalse(synchronized(server) { server.uberCodes.first { it.code == code }.applied })
    }

    @Test
    fun transportationScreenChoosesByWhatTheEventOffers() {
        signIn()
        // Uber alone: its confirmation comes at once, and cancelling it closes the screen.
        val uberOnly = openTransport("auroras-denver", 9006)
        assertEquals("Choose Uber?", answer(AlertDialog.BUTTON_NEGATIVE).first)
        assertTrue(uberOnly.isFinishing)
        // Nothing offered: the screen closes.
        val nothing = openTransport("auroras-seattle-past", 9008)
        waitUntil("the screen to close") { nothing.isFinishing }
    }

    @Test
    fun reservationErrorsShowTheirAlert() {
        val card = ticketCard("auroras-austin", 5001)
        card.view<View>(R.id.transportationButton).performClick()
        val transport = next(TransportationActivity::class.java)
        waitUntil("the choices") { transport.findViewById<View>(R.id.selectParkingButton)?.isShown == true }
        // The code is added after the choices have loaded, so the screen still offers parking but
        // the server refuses it.
        uberCode(9001)
        transport.view<View>(R.id.selectParkingButton).performClick()
        // The first answer confirms the reservation; the second is the server's error.
        answer()
        assertEquals("Error" to "Transportation has already been chosen for this ticket", answer())
        assertNull(synchronized(server) { server.seats.first { it.id == 9001L }.parkingPassId })
    }

    @Test
    fun soldOutTransportationShowsUnavailable() {
        synchronized(server) {
            // Takes ten codes and 25 passes against event ids, each with seat 0, using up the
            // supply so both events read as unavailable.
            repeat(10) { server.uberCodes.add(AppState.UberCode(100L + it, 0, 104, "SOLD$it", false, "", Date(), Date(), "voucher_program")) }
            repeat(25) { server.parkingPasses.add(AppState.ParkingPass(100L + it, 0, 102, null, "Pier Garage", "", "pdf", null)) }
        }
        val uber = ticketCard("auroras-denver", 5004)
        assertEquals(listOf("Uber Unavailable", "Limited Availability"), uber.transportLabel())
        // An unavailable option also disables the button.
        assertFalse(uber.view<View>(R.id.transportationButton).isEnabled)
        assertEquals(listOf("Parking Unavailable", "Limited Availability"), ticketCard("vale-seattle", 5003).transportLabel())
    }

    @Test
    fun ticketStateFollowsTransportationOptionsAndUberConfiguration() {
        val card = ticketCard("auroras-austin", 5001)
        val detail = card.supportFragmentManager.fragments.filterIsInstance<TicketDetailFragment>().first()
        val seat = detail.seat
        val config = detail.uberConfiguration!!
        // All flags default to true, and "2 hours" is the lead-time text.
        fun options(parking: Boolean = true, parkingCreated: Boolean = true, parkingAvailable: Boolean = true, uber: Boolean = true, uberAvailable: Boolean = true) =
            TransportationOptions(parking, parkingCreated, parkingAvailable, "2 hours", uber, true, uberAvailable)
        val pass = com.zensadex.consumer.api.model.ParkingPass(null, null, "Lot", "Lot", "pdf", null)
        val code = com.zensadex.consumer.api.model.UberCode("C", false, "d", null, null, "voucher_program")

        // A seat holding both a pass and a code reads as a parking-pass ticket, so the pass takes
        // priority.
        assertTrue(options().ticketState(seat.copy(parkingPass = pass, uberCode = code), config) is TicketState.ParkingPassTicket)
        assertTrue(options().ticketState(seat.copy(uberCode = code), config) is TicketState.UberCodeTicket)
        // A code without an Uber configuration gives UnknownTicket.
        assertTrue(options().ticketState(seat.copy(uberCode = code), null) is TicketState.UnknownTicket)
        assertTrue(options(parking = false, uber = false).ticketState(seat, config) is TicketState.NoTransportation)
        fun parking(o: TransportationOptions) = (o.ticketState(seat, config) as TicketState.ParkingStateTicket).parkingState
        assertTrue(parking(options(uber = false)) is ParkingState.ParkingAvailable)
        assertTrue(parking(options(uber = false, parkingAvailable = false)) is ParkingState.ParkingUnavailable)
        // With parkingCreated false, parking reads as available even though parkingAvailable is
        // false.
        assertTrue(parking(options(uber = false, parkingAvailable = false, parkingCreated = false)) is ParkingState.ParkingAvailable)
        fun uber(o: TransportationOptions, c: com.zensadex.consumer.api.model.UberConfiguration?) = (o.ticketState(seat, c) as TicketState.UberTicket).uberState
        assertTrue(uber(options(parking = false), config) is UberState.UberEnabled)
        assertTrue(uber(options(parking = false), null) is UberState.UberDisabled)
        // Uber that is offered but not available reads as disabled, just as with no configuration.
        assertTrue(uber(options(parking = false, uberAvailable = false), config) is UberState.UberDisabled)
    }
}
