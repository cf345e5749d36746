// Stands in for the app's own server (the /consumer_api and /consumer_mobile_api calls of
// src/main/java/com/zensadex/consumer/api/endpoint/), written for this project, for tests and local
// runs. This is that server's in-memory state, seeded from stubs/standin-seed.json, and what its
// calls do to it: sessions, sign-up, ticket transfers, parking and Uber reservations, secure-entry
// token refreshes, check-in positions from the Kinesis stand-in's stream, feed items, incidents and
// device tokens. AppServer turns it into HTTP replies. It uses no Android classes.
package com.zensadex.standin

import com.amazonaws.services.kinesis.LocalStreams
import com.squareup.moshi.Moshi
import java.io.File
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Base64
import java.util.Date
import java.util.UUID

/** A failed call: answered as {errors:[{message, attribute}]} with this status. */
class ApiError(val status: Int, override val message: String, val attribute: String = "base") : RuntimeException(message)

/** A failed sign-up: answered Rails-style as {errors:{field:[message]}} with status 422. */
class ValidationErrors(val errors: Map<String, List<String>>) : RuntimeException(errors.toString())

class AppState(seed: File, private val checkInStreamName: String) {

    class User(val id: Int, val email: String, val password: String, val firstName: String, val lastName: String,
               val phoneNumber: String?, val authenticationToken: String, var authenticationTokenExpiresAt: Date)
    class Session(val token: String, val userId: Int, var expiresAt: Date)
    class Venue(val id: Long, val name: String, val address: String, val city: String, val state: String,
                val zip: String, val latitude: Double, val longitude: Double)
    class Tour(val id: Long, val name: String, val slug: String, val artist: String)
    class SiteLink(val title: String, val link: String, val showOnMobileAppTickets: Boolean)
    class Lounge(val name: String, val description: String, val shortDescription: String, val imageUrl: String, val tierIds: List<Int>)
    class Entrance(val description: String, val earlyEntry: Boolean, val latitude: Double?, val longitude: Double?,
                   val centerLatitude: Double?, val centerLongitude: Double?, val zoomLevel: Double)
    class CustomPerk(val name: String, val postSaleDescription: String, val shortDescription: String, val prompt: String,
                     val imageUrl: String, val colourfulIconUrl: String, val tierIds: List<Int>)
    class Spot(val latitude: Double, val longitude: Double, val zoomLevel: Double, val label: String?)
    class Parking(val name: String, val description: String, val deliveryType: String, val passes: Int, val spot: Spot?)
    class Uber(val formattedValue: String?, val formattedValueOneWay: String?, val description: String, val codes: Int,
               val spot: Spot, val rideStartsHoursBefore: Long, val rideEndsHoursAfter: Long)
    class Event(val id: Long, val publicIdentifier: String, val name: String, val tourId: Long, val venueId: Long,
                val timezone: String, val startsAt: Date, val startsAtTba: Boolean, val isPostponed: Boolean,
                val published: Boolean, val dateNameOverride: String?, val imageUrl: String, val thumbnailImageUrl: String,
                val eventListImageUrl: String, val venueMapUrl: String?, val siteLinks: List<SiteLink>,
                val checkInStartsAt: Date?, val lounge: Lounge?, val entrance: Entrance?, val customPerks: List<CustomPerk>,
                val selectableUntilHoursBeforeShow: Long, val parking: Parking?, val uber: Uber?) {
        var lastCheckInPlace = 0
        /** An event counts as past 12 hours after it starts. */
        val isPast: Boolean get() = System.currentTimeMillis() >= startsAt.time + 12 * HOUR
    }
    class Package(val id: Long, val name: String, val description: String, val images: List<String>, val seatLocationsMapUrl: String?)
    class HotelRoom(val id: Int, val name: String, val hotelName: String, val description: String, val images: List<String>,
                    val checkInDate: Date?, val checkOutDate: Date?, val extraNights: List<Date>)
    class Order(val id: Long, val confirmationNumber: String, val userId: Int, val eventId: Long, val placedAt: Date)
    class Seat(val id: Long, val eventId: Long, val orderId: Long, val section: String, val row: String, val seatNumber: String?,
               val tierId: Int, val deliveryType: String, val barcode: String?, var secureEntryToken: String?, val portal: String?,
               val boxOfficeRef: String?, val seatSpecificMapImageUrl: String?, val eligibleForOnlineCheckIn: Boolean,
               val packageId: Long?, val hotelRoom: HotelRoom?, val transferPageLink: String?, var holderId: Int) {
        var onlineCheckInPlace: Int? = null
        var parkingPassId: Long? = null
        var uberCodeId: Long? = null
        var secureEntryRefreshes = 0
    }
    class Transfer(val id: Long, val seatId: Long, val senderId: Int, val receiverEmail: String, var receiverId: Int?, var status: String)
    class ParkingPass(val id: Long, val seatId: Long, val eventId: Long, val code: String?, val name: String,
                      val description: String, val deliveryType: String, val spot: Spot?)
    class UberCode(val id: Long, val seatId: Long, val eventId: Long, val code: String, var applied: Boolean, val description: String,
                   val ridePromotionStart: Date, val ridePromotionEnd: Date, val apiType: String)
    class AsyncRequest(val uuid: String, val kind: String, val userId: Int, val seatId: Long, val deviceIdentifier: String?) {
        var polls = 0
        var result: Map<String, Any?>? = null
        var error: ApiError? = null
        val done: Boolean get() = result != null || error != null
    }
    class FeedButton(val buttonType: String, val text: String, val url: String?)
    class FeedItem(val id: Long, val userId: Int, val itemType: String, val whenAt: Date, val header: String?, val body: String?,
                   val eventId: Long?, val orderId: Long?, val seatId: Long?, val action: String?, val actionText: String?,
                   val imageUrl: String?, val buttons: List<FeedButton>? = null)
    class Incident(val client: String?, val description: String?, val details: Any?, val level: String?, val userId: Int?)
    class DeviceToken(val userId: Int, val token: String, val platform: String?, val appInstallUuid: String?)
    class DiscoveryItem(val title: String, val subTitle: String, val imageUrl: String, val link: String)
    class TourPromo(val artistName: String, val tourName: String, val imageUrl: String, val link: String)

    val users = mutableListOf<User>()
    val sessions = mutableMapOf<String, Session>()
    val tiers = mutableMapOf<Int, String>()
    val venues = mutableListOf<Venue>()
    val tours = mutableListOf<Tour>()
    val packages = mutableListOf<Package>()
    val events = mutableListOf<Event>()
    val orders = mutableListOf<Order>()
    val seats = mutableListOf<Seat>()
    val transfers = mutableListOf<Transfer>()
    val parkingPasses = mutableListOf<ParkingPass>()
    val uberCodes = mutableListOf<UberCode>()
    val asyncRequests = mutableMapOf<String, AsyncRequest>()
    val feedItems = mutableListOf<FeedItem>()
    val incidents = mutableListOf<Incident>()
    val deviceTokens = mutableListOf<DeviceToken>()
    val eventDiscovery = mutableListOf<DiscoveryItem>()
    val tourPromos = mutableListOf<TourPromo>()
    /** Whether chat (Smooch) is set up on this server; without it users get no smooch_jwt. */
    var chatConfigured = true

    private val random = SecureRandom()
    private val recordAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private var nextUserId = 1
    private var nextTransferId = 1L
    private var nextParkingPassId = 1L
    private var nextUberCodeId = 1L
    private var nextFeedItemId = 1L

    init {
        load(seed)
    }

    fun user(id: Int): User = users.first { it.id == id }

    fun userByEmail(email: String): User? = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    fun event(publicIdentifier: String, includeUnpublished: Boolean = true): Event =
        events.firstOrNull { it.publicIdentifier == publicIdentifier && (it.published || includeUnpublished) }
            ?: throw ApiError(404, "Event not found")

    fun eventOf(seat: Seat): Event = events.first { it.id == seat.eventId }

    fun venueOf(event: Event): Venue = venues.first { it.id == event.venueId }

    fun tourOf(event: Event): Tour = tours.first { it.id == event.tourId }

    fun order(id: Long): Order = orders.first { it.id == id }

    fun packageOf(seat: Seat): Package? = packages.firstOrNull { it.id == seat.packageId }

    // Sessions

    /** Signs in by password or by the user's authentication token, and starts a new session. */
    fun signIn(email: String?, password: String?, authenticationToken: String?): Session {
        val user = email?.let { userByEmail(it) }
        val valid = user != null && when {
            password != null -> user.password == password
            authenticationToken != null -> user.authenticationToken == authenticationToken && user.authenticationTokenExpiresAt.after(Date())
            else -> false
        }
        if (!valid) throw ApiError(401, "Invalid email or password.")
        user!!.authenticationTokenExpiresAt = Date(System.currentTimeMillis() + AUTHENTICATION_TOKEN_DAYS * DAY)
        return newSession(user)
    }

    fun signUp(email: String?, password: String?, firstName: String?, lastName: String?, phoneNumber: String?): Session {
        val errors = linkedMapOf<String, MutableList<String>>()
        fun add(field: String, message: String) = errors.getOrPut(field) { mutableListOf() }.add(message)
        when {
            email.isNullOrBlank() -> add("email", "can't be blank")
            !EMAIL.matches(email.trim()) -> add("email", "is invalid")
            userByEmail(email) != null -> add("email", "has already been taken")
        }
        when {
            password.isNullOrBlank() -> add("password", "can't be blank")
            password.length < 6 -> add("password", "is too short (minimum is 6 characters)")
        }
        if (firstName.isNullOrBlank()) add("first_name", "can't be blank")
        if (lastName.isNullOrBlank()) add("last_name", "can't be blank")
        if (errors.isNotEmpty()) throw ValidationErrors(errors)

        val user = addUser(nextUserId, email!!.trim(), password!!, firstName!!.trim(), lastName!!.trim(),
            phoneNumber?.takeIf { it.isNotBlank() }, Date())
        transfers.filter { it.status == PENDING && it.receiverEmail.equals(user.email, ignoreCase = true) }
            .forEach { accept(it, user) }
        return newSession(user)
    }

    /** The signed-in user of a session token, or null when the token is unknown or its session has expired. */
    fun userForSession(token: String?): User? {
        val session = sessions[token ?: return null] ?: return null
        return if (session.expiresAt.after(Date())) user(session.userId) else null
    }

    fun signOut(token: String, deviceToken: String?) {
        val session = sessions.remove(token) ?: return
        deviceTokens.removeAll { it.userId == session.userId && it.token == deviceToken }
    }

    /** For tests: makes every session of the user expired, so its next authenticated call answers 401. */
    fun expireSessions(email: String) {
        val user = userByEmail(email) ?: return
        sessions.values.filter { it.userId == user.id }.forEach { it.expiresAt = Date(System.currentTimeMillis() - 1000) }
    }

    private fun newSession(user: User): Session {
        val session = Session(token(), user.id, Date(System.currentTimeMillis() + SESSION_HOURS * HOUR))
        sessions[session.token] = session
        return session
    }

    fun registerDeviceToken(user: User, token: String, platform: String?, appInstallUuid: String?) {
        deviceTokens.removeAll { it.token == token }
        deviceTokens.add(DeviceToken(user.id, token, platform, appInstallUuid))
    }

    // Seats

    /**
     * The user's seats with the latest transfer that concerns the user: the seats the user holds,
     * those of the user's orders and those the user has sent to someone else.
     */
    fun seatsOf(user: User, event: Event? = null): List<Pair<Seat, Transfer?>> =
        seats.filter { event == null || it.eventId == event.id }.mapNotNull { seat ->
            val transfer = transfers.lastOrNull {
                it.seatId == seat.id && it.status != CANCELLED && (it.senderId == user.id || it.receiverId == user.id)
            }
            val visible = seat.holderId == user.id || order(seat.orderId).userId == user.id || transfer?.senderId == user.id
            if (visible) seat to transfer else null
        }

    fun eligibleForCheckIn(seat: Seat): Boolean = seat.eligibleForOnlineCheckIn && eventOf(seat).checkInStartsAt != null

    fun heldSeat(user: User, seatId: Long?): Seat =
        seats.firstOrNull { it.id == seatId && it.holderId == user.id } ?: throw ApiError(404, "Ticket not found", "seat_id")

    /** Takes the check-in records from the Kinesis stand-in's stream and gives each user's eligible seats a place. */
    fun takeCheckIns() {
        for (bytes in LocalStreams.takeRecords(checkInStreamName)) {
            val record = try {
                recordAdapter.fromJson(String(bytes, Charsets.UTF_8)) as? Map<*, *>
            } catch (e: Exception) {
                null
            } ?: continue
            val userId = record["user_id"]?.toString()?.toDoubleOrNull()?.toInt()
            val eventId = record["event_id"]?.toString()?.toDoubleOrNull()?.toLong()
            val event = events.firstOrNull { it.id == eventId } ?: continue
            val startsAt = event.checkInStartsAt ?: continue
            if (Date().before(startsAt)) continue
            seats.filter { it.eventId == event.id && it.holderId == userId && it.eligibleForOnlineCheckIn && it.onlineCheckInPlace == null }
                .sortedBy { it.id }
                .forEach { it.onlineCheckInPlace = ++event.lastCheckInPlace }
        }
    }

    // Transfers

    /** Transfers the user's seats of the event; true when the transfer waits for the receiver to sign up. */
    fun createTransfers(user: User, event: Event, seatIds: List<Long>, receiverEmail: String?): Boolean {
        val email = receiverEmail?.trim().orEmpty()
        if (email.isEmpty()) throw ApiError(422, "Receiver email can't be blank", "receiver_email")
        if (!EMAIL.matches(email)) throw ApiError(422, "Receiver email is invalid", "receiver_email")
        if (email.equals(user.email, ignoreCase = true)) throw ApiError(422, "You cannot transfer tickets to yourself", "receiver_email")
        if (event.isPast) throw ApiError(422, "Tickets for past events cannot be transferred")
        if (seatIds.isEmpty()) throw ApiError(422, "Choose a ticket to transfer", "seat_ids")
        val chosen = seatIds.map { id ->
            seats.firstOrNull { it.id == id && it.eventId == event.id && it.holderId == user.id }
                ?: throw ApiError(404, "Ticket not found", "seat_ids")
        }
        for (seat in chosen) {
            if (seat.packageId != null) throw ApiError(422, "Package tickets are transferred on the package page", "seat_ids")
            if (transfers.any { it.seatId == seat.id && it.status == PENDING }) {
                throw ApiError(422, "This ticket already has a pending transfer", "seat_ids")
            }
        }
        val receiver = userByEmail(email)
        for (seat in chosen) {
            val transfer = Transfer(nextTransferId++, seat.id, user.id, email, null, PENDING)
            transfers.add(transfer)
            if (receiver != null) {
                accept(transfer, receiver)
            } else {
                addFeedItem(user.id, "transfer_requested", "Transfer pending",
                    "Your ticket to ${event.name} is waiting for $email to create an account.",
                    event, seat = seat, action = "view_tickets", actionText = "VIEW TICKETS")
            }
        }
        return receiver == null
    }

    fun cancelTransfer(user: User, event: Event, transferId: String) {
        val transfer = transfers.firstOrNull {
            it.id.toString() == transferId && it.senderId == user.id && it.status != CANCELLED && eventOf(seatById(it.seatId)).id == event.id
        } ?: throw ApiError(404, "Transfer not found")
        if (transfer.status != PENDING) throw ApiError(422, "This transfer has already been accepted")
        transfer.status = CANCELLED
        addFeedItem(user.id, "transfer_cancellation", "Transfer cancelled",
            "Your transfer to ${transfer.receiverEmail} was cancelled. The ticket is yours again.",
            event, seat = seatById(transfer.seatId), action = "view_tickets", actionText = "VIEW TICKETS")
    }

    private fun accept(transfer: Transfer, receiver: User) {
        val seat = seatById(transfer.seatId)
        val event = eventOf(seat)
        val sender = user(transfer.senderId)
        transfer.receiverId = receiver.id
        transfer.status = ACCEPTED
        seat.holderId = receiver.id
        seat.onlineCheckInPlace = null
        addFeedItem(sender.id, "transfer_accepted", "Transfer complete",
            "${receiver.firstName} ${receiver.lastName} now has your ticket to ${event.name}.",
            event, seat = seat, action = "view_tickets", actionText = "VIEW TICKETS")
        addFeedItem(receiver.id, "transfer_received", "You received a ticket",
            "${sender.firstName} ${sender.lastName} sent you a ticket to ${event.name} on ${dayText(event)}.",
            event, seat = seat, action = "view_tickets", actionText = "VIEW TICKETS", imageUrl = event.imageUrl)
    }

    private fun seatById(id: Long): Seat = seats.first { it.id == id }

    // Transportation

    fun transportationOpen(event: Event): Boolean =
        !event.isPast && System.currentTimeMillis() < event.startsAt.time - event.selectableUntilHoursBeforeShow * HOUR

    fun parkingLeft(event: Event): Int = (event.parking?.passes ?: 0) - parkingPasses.count { it.eventId == event.id }

    fun uberCodesLeft(event: Event): Int = (event.uber?.codes ?: 0) - uberCodes.count { it.eventId == event.id }

    private fun checkTransportation(seat: Seat, offered: Boolean, left: Int, what: String) {
        val event = eventOf(seat)
        if (!offered) throw ApiError(422, "$what is not offered for this event")
        if (seat.parkingPassId != null || seat.uberCodeId != null) throw ApiError(422, "Transportation has already been chosen for this ticket")
        if (!transportationOpen(event)) throw ApiError(422, "Transportation can no longer be chosen for this event")
        if (left <= 0) throw ApiError(422, "$what is sold out")
    }

    fun uberCodeOf(seat: Seat): UberCode? = uberCodes.firstOrNull { it.id == seat.uberCodeId }

    fun parkingPassOf(seat: Seat): ParkingPass? = parkingPasses.firstOrNull { it.id == seat.parkingPassId }

    fun applyUberCode(user: User, seatId: Long, applied: Boolean): UberCode {
        val code = uberCodeOf(heldSeat(user, seatId)) ?: throw ApiError(404, "No Uber code has been reserved for this ticket")
        code.applied = applied
        return code
    }

    // Async requests: a request is answered as pending once, and done from the next poll on.

    fun startAsync(kind: String, user: User, seatId: Long?, deviceIdentifier: String? = null): AsyncRequest {
        val seat = heldSeat(user, seatId)
        check(kind, seat)
        val request = AsyncRequest(UUID.randomUUID().toString(), kind, user.id, seat.id, deviceIdentifier)
        asyncRequests[request.uuid] = request
        return request
    }

    fun pollAsync(uuid: String): AsyncRequest {
        val request = asyncRequests[uuid] ?: throw ApiError(404, "Request not found")
        request.polls++
        if (!request.done && request.polls > 1) {
            try {
                request.result = complete(request)
            } catch (e: ApiError) {
                request.error = e
            }
        }
        return request
    }

    private fun check(kind: String, seat: Seat) {
        val event = eventOf(seat)
        when (kind) {
            PARKING_RESERVATION -> checkTransportation(seat, event.parking != null, parkingLeft(event), "Parking")
            UBER_RESERVATION -> checkTransportation(seat, event.uber != null, uberCodesLeft(event), "Uber credit")
            SECURE_ENTRY_REFRESH -> if (seat.secureEntryToken == null) throw ApiError(422, "This ticket has no secure entry barcode")
        }
    }

    private fun complete(request: AsyncRequest): Map<String, Any?> {
        val user = user(request.userId)
        val seat = heldSeat(user, request.seatId)
        check(request.kind, seat)
        val event = eventOf(seat)
        return when (request.kind) {
            PARKING_RESERVATION -> {
                val parking = event.parking!!
                val digital = parking.deliveryType == "digital"
                val pass = ParkingPass(nextParkingPassId++, seat.id, event.id, if (digital) digits(12) else null,
                    parking.name, parking.description, parking.deliveryType, parking.spot)
                parkingPasses.add(pass)
                seat.parkingPassId = pass.id
                addFeedItem(user.id, "parking_selection", "Parking reserved",
                    "Your ${parking.name} pass for ${event.name} on ${dayText(event)} is ready.",
                    event, seat = seat, action = "view_parking_for_seat", actionText = "VIEW PARKING PASS")
                mapOf("parking_pass_id" to pass.id, "seat_id" to seat.id)
            }
            UBER_RESERVATION -> {
                val uber = event.uber!!
                val code = UberCode(nextUberCodeId++, seat.id, event.id, "ZDX" + letters(8), false, uber.description,
                    Date(event.startsAt.time - uber.rideStartsHoursBefore * HOUR),
                    Date(event.startsAt.time + uber.rideEndsHoursAfter * HOUR), "voucher_program")
                uberCodes.add(code)
                seat.uberCodeId = code.id
                addFeedItem(user.id, "uber_selection", "Uber credit claimed",
                    "You have ${uber.formattedValue ?: "Uber"} credit for your ride to ${venueOf(event).name}.",
                    event, seat = seat, action = "view_uber_for_seat", actionText = "VIEW UBER CREDIT")
                mapOf("uber_code_id" to code.id, "seat_id" to seat.id)
            }
            else -> {
                seat.secureEntryRefreshes++
                seat.secureEntryToken = secureEntryToken(seat, request.deviceIdentifier)
                mapOf("seat_id" to seat.id, "secure_entry_token" to seat.secureEntryToken)
            }
        }
    }

    private fun secureEntryToken(seat: Seat, deviceIdentifier: String?): String =
        Base64.getEncoder().encodeToString("${seat.id}:${seat.barcode}:${deviceIdentifier ?: "issued"}:${seat.secureEntryRefreshes}".toByteArray())

    // Feed

    fun feedOf(user: User, lastIdSeen: Long?, limit: Int): List<FeedItem> {
        val all = feedItems.filter { it.userId == user.id }
            .sortedWith(compareByDescending<FeedItem> { it.whenAt }.thenByDescending { it.id })
        val after = when {
            lastIdSeen == null -> all
            all.any { it.id == lastIdSeen } -> all.drop(all.indexOfFirst { it.id == lastIdSeen } + 1)
            else -> all.filter { it.id < lastIdSeen }
        }
        return after.take(limit)
    }

    /** An item's own buttons, else a purchase of an upcoming event offers its transportation and entrance. */
    fun feedButtons(item: FeedItem): List<FeedButton> {
        item.buttons?.let { return it }
        val event = events.firstOrNull { it.id == item.eventId } ?: return emptyList()
        if (item.itemType != "purchase" || event.isPast) return emptyList()
        val buttons = mutableListOf<FeedButton>()
        if (event.parking != null || event.uber != null) buttons.add(FeedButton("transportation_selection", "CHOOSE PARKING OR UBER", null))
        if (event.entrance != null) buttons.add(FeedButton("view_entrance", "SEE YOUR ENTRANCE", null))
        return buttons
    }

    private fun addFeedItem(userId: Int, itemType: String, header: String?, body: String?, event: Event? = null,
                            order: Order? = null, seat: Seat? = null, action: String? = null, actionText: String? = null,
                            imageUrl: String? = null, whenAt: Date = Date()) {
        feedItems.add(FeedItem(nextFeedItemId++, userId, itemType, whenAt, header, body, event?.id, order?.id, seat?.id,
            action, actionText, imageUrl))
    }

    private fun addUser(id: Int, email: String, password: String, firstName: String, lastName: String, phoneNumber: String?, joinedAt: Date): User {
        val user = User(id, email, password, firstName, lastName, phoneNumber, token(),
            Date(System.currentTimeMillis() + AUTHENTICATION_TOKEN_DAYS * DAY))
        users.add(user)
        nextUserId = maxOf(nextUserId, id + 1)
        addFeedItem(id, "welcome", "Welcome, $firstName!", "Your tickets, parking, rides and perks for every show are here.", whenAt = joinedAt)
        if (tourPromos.isNotEmpty()) {
            addFeedItem(id, "tour_promo", "More tours on sale", "Find tickets for other tours.", whenAt = Date(joinedAt.time + 1000))
        }
        return user
    }

    // Seed

    @Suppress("UNCHECKED_CAST")
    private fun load(seed: File) {
        val root = recordAdapter.fromJson(seed.readText()) as Map<String, Any?>
        root.list("tiers").forEach { tiers[it.int("id")] = it.str("name") }
        root.list("venues").forEach {
            venues.add(Venue(it.long("id"), it.str("name"), it.str("address"), it.str("city"), it.str("state"), it.str("zip"),
                it.double("latitude"), it.double("longitude")))
        }
        root.list("tours").forEach { tours.add(Tour(it.long("id"), it.str("name"), it.str("slug"), it.str("artist"))) }
        root.list("packages").forEach {
            packages.add(Package(it.long("id"), it.str("name"), it.str("description"), it["images"] as List<String>? ?: emptyList(),
                it["seat_locations_map_url"] as String?))
        }
        root.list("event_discovery").forEach {
            eventDiscovery.add(DiscoveryItem(it.str("title"), it.str("sub_title"), it.str("image_url"), it.str("link")))
        }
        root.list("tour_promos").forEach {
            tourPromos.add(TourPromo(it.str("artist_name"), it.str("tour_name"), it.str("image_url"), it.str("link")))
        }
        root.list("events").forEach { events.add(loadEvent(it)) }
        root.list("users").forEach {
            addUser(it.int("id"), it.str("email"), it.str("password"), it.str("first_name"), it.str("last_name"),
                it["phone_number"] as String?, time(it.obj("joined"), ZoneId.systemDefault()) ?: Date())
        }
        for (o in root.list("orders")) {
            val event = events.first { it.id == o.long("event_id") }
            val zone = ZoneId.of(event.timezone)
            val user = userByEmail(o.str("user"))!!
            val order = Order(o.long("id"), o.str("confirmation_number"), user.id, event.id, time(o.obj("placed"), zone)!!)
            orders.add(order)
            val orderSeats = o.list("seats").map { s ->
                val room = s.obj("hotel_room")?.let { h ->
                    HotelRoom(h.int("id"), h.str("name"), h.str("hotel_name"), h.str("description"), h["images"] as List<String>,
                        date(h.obj("checkin"), zone), date(h.obj("checkout"), zone), h.list("extra_nights").map { date(it, zone)!! })
                }
                Seat(s.long("id"), event.id, order.id, s.str("section"), s.str("row"), s["seat_number"] as String?, s.int("tier_id"),
                    s.str("delivery_type"), s["barcode"] as String?, null, s["portal"] as String?, s["box_office_ref"] as String?,
                    s["seat_specific_map_image_url"] as String?, s["eligible_for_online_checkin"] == true,
                    (s["package_id"] as Number?)?.toLong(), room, s["transfer_page_link"] as String?, user.id).also { seat ->
                    if (s["secure_entry"] == true) seat.secureEntryToken = secureEntryToken(seat, null)
                }
            }
            seats.addAll(orderSeats)
            addFeedItem(user.id, "purchase", "Order ${order.confirmationNumber} confirmed",
                "${orderSeats.size} ${if (orderSeats.size == 1) "ticket" else "tickets"} to ${event.name} at ${venueOf(event).name} on ${dayText(event)}.",
                event, order = order, action = "view_tickets", actionText = "VIEW TICKETS", imageUrl = event.imageUrl, whenAt = order.placedAt)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadEvent(e: Map<String, Any?>): Event {
        val zone = ZoneId.of(e.str("timezone"))
        val startsAt = time(e.obj("starts"), zone)!!
        val transportation = e.obj("transportation")
        fun spot(m: Map<String, Any?>) = Spot(m.double("latitude"), m.double("longitude"), m.double("zoom_level"), m["label"] as String?)
        return Event(e.long("id"), e.str("public_identifier"), e.str("name"), e.long("tour_id"), e.long("venue_id"), e.str("timezone"),
            startsAt, e["starts_at_tba"] == true, e["is_postponed"] == true, e["published"] != false, e["date_name_override"] as String?,
            e.str("image_url"), e.str("thumbnail_image_url"), e.str("event_list_image_url"), e["venue_map_url"] as String?,
            e.list("site_links").map { SiteLink(it.str("title"), it.str("link"), it["show_on_mobile_app_tickets"] == true) },
            e.obj("online_checkin")?.let { Date(startsAt.time - it.long("opens_hours_before") * HOUR) },
            e.obj("lounge")?.let { Lounge(it.str("name"), it.str("description"), it.str("short_description"), it.str("image_url"), it.ints("tier_ids")) },
            e.obj("entrance")?.let {
                Entrance(it.str("description"), it["early_entry"] == true, it.doubleOrNull("latitude"), it.doubleOrNull("longitude"),
                    it.doubleOrNull("center_latitude"), it.doubleOrNull("center_longitude"), it.double("zoom_level"))
            },
            e.list("custom_perks").map {
                CustomPerk(it.str("name"), it.str("post_sale_description"), it.str("short_description"), it.str("prompt"),
                    it.str("image_url"), it.str("colourful_icon_url"), it.ints("tier_ids"))
            },
            transportation?.long("selectable_until_hours_before_show") ?: 0,
            transportation?.obj("parking")?.let {
                Parking(it.str("name"), it.str("description"), it.str("delivery_type"), it.int("passes"),
                    if (it.containsKey("latitude")) spot(it) else null)
            },
            transportation?.obj("uber")?.let {
                Uber(it["formatted_value"] as String?, it["formatted_value_one_way"] as String?, it.str("description"), it.int("codes"),
                    spot(it), it.long("ride_promotion_starts_hours_before"), it.long("ride_promotion_ends_hours_after"))
            })
    }

    private fun token(): String = ByteArray(24).also { random.nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun digits(count: Int): String = (1..count).map { '0' + random.nextInt(10) }.joinToString("")

    private fun letters(count: Int): String = (1..count).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")

    companion object {
        const val PENDING = "pending"
        const val ACCEPTED = "accepted"
        const val CANCELLED = "cancelled"
        const val PARKING_RESERVATION = "parking_pass_reservation"
        const val UBER_RESERVATION = "uber_code_reservation"
        const val SECURE_ENTRY_REFRESH = "secure_entry_token_refresh"
        const val HOUR = 3600 * 1000L
        const val DAY = 24 * HOUR
        const val SESSION_HOURS = 24L
        const val AUTHENTICATION_TOKEN_DAYS = 30L
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** "Fri, Mar 8 at 8:00 PM" in the event's timezone. */
        fun dayText(event: Event): String =
            java.time.format.DateTimeFormatter.ofPattern("EEE, MMM d 'at' h:mm a", java.util.Locale.US)
                .format(event.startsAt.toInstant().atZone(ZoneId.of(event.timezone)))

        /** {days, time} is a local time on a day from now in the zone; {days, hours} is a time from now. */
        private fun time(spec: Map<String, Any?>?, zone: ZoneId): Date? {
            spec ?: return null
            val days = (spec["days"] as Number?)?.toLong() ?: 0
            val at = spec["time"] as String?
            val zoned = if (at != null) {
                LocalDate.now(zone).plusDays(days).atTime(LocalTime.parse(at)).atZone(zone)
            } else {
                ZonedDateTime.now(zone).plusDays(days).plusHours((spec["hours"] as Number?)?.toLong() ?: 0)
            }
            return Date.from(zoned.toInstant())
        }

        /** {days} from today in the zone, as midnight UTC of that date: the app shows such dates in UTC. */
        private fun date(spec: Map<String, Any?>?, zone: ZoneId): Date? = spec?.let {
            Date.from(LocalDate.now(zone).plusDays((it["days"] as Number?)?.toLong() ?: 0).atStartOfDay(ZoneOffset.UTC).toInstant())
        }

        private fun Map<String, Any?>.str(key: String) = this[key] as String
        private fun Map<String, Any?>.int(key: String) = (this[key] as Number).toInt()
        private fun Map<String, Any?>.long(key: String) = (this[key] as Number).toLong()
        private fun Map<String, Any?>.double(key: String) = (this[key] as Number).toDouble()
        private fun Map<String, Any?>.doubleOrNull(key: String) = (this[key] as Number?)?.toDouble()
        private fun Map<String, Any?>.ints(key: String) = (this[key] as List<*>).map { (it as Number).toInt() }
        @Suppress("UNCHECKED_CAST")
        private fun Map<String, Any?>.obj(key: String) = this[key] as Map<String, Any?>?
        @Suppress("UNCHECKED_CAST")
        private fun Map<String, Any?>.list(key: String) = this[key] as List<Map<String, Any?>>? ?: emptyList()
    }
}
