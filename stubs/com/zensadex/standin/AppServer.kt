// Stands in for the app's own server, written for this project, for tests and local runs: every
// /consumer_api and /consumer_mobile_api call in src/main/java/com/zensadex/consumer/api/endpoint/,
// answered over HTTP from the state in AppState (seeded from stubs/standin-seed.json), and the seed's
// /images/ paths (plain pictures, open to all). Replies use
// the {data: ...} envelope, errors {errors:[{message, attribute}]} (Rails-style for sign-up); every
// call must carry the app's x-auth-secret, and the authenticated ones a live x-session-token.
package com.zensadex.standin

import com.google.zxing.BarcodeFormat
import com.google.zxing.pdf417.PDF417Writer
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/**
 * Serves the app's API on a loopback port. start binds the server with a cached pool of daemon
 * threads. Each exchange is read into a Call (decoded path segments, query and form parameters,
 * headers, body) and routed while holding the lock on the current AppState. route answers /images/
 * before checking the auth secret, then calls state.takeCheckIns before dispatching. mobileRoute
 * tries its patterns in order, and a "*" segment captures that path part. Exceptions become
 * replies: SessionRequired a bodyless 401, ApiError its own status, ValidationErrors 422, anything
 * else 500. reset swaps in fresh seeded state.
 */
class AppServer(private val seed: File, private val authSecret: String = "local-auth-secret", private val checkInStreamName: String = "check-in") {

    var state = AppState(seed, checkInStreamName)
        private set

    /** Starts again from the seed, so each test sees the same data. */
    fun reset() {
        synchronized(state) { state = AppState(seed, checkInStreamName) }
    }

    private val json = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe()).build().adapter(Any::class.java)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    fun start(port: Int) {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val executor = Executors.newCachedThreadPool { Thread(it, "AppServer").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}"
        this.server = server
        this.executor = executor
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private class Call(val method: String, val path: List<String>, val query: Map<String, List<String>>,
                       val headers: com.sun.net.httpserver.Headers, val body: String) {
        fun param(name: String): String? = query[name]?.firstOrNull()
        val form: Map<String, List<String>> by lazy { parseParameters(body) }
    }

    private class Reply(val status: Int, val contentType: String, val body: ByteArray)

    /** A missing, unknown or expired session token: answered 401 with no body, which the app's session interceptor can retry after. */
    private class SessionRequired : RuntimeException()

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val call = Call(exchange.requestMethod, uri.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) },
                parseParameters(uri.rawQuery), exchange.requestHeaders, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            synchronized(state) { route(call) }
        } catch (e: SessionRequired) {
            Reply(401, "application/json; charset=utf-8", ByteArray(0))
        } catch (e: ApiError) {
            reply(e.status, mapOf("errors" to listOf(mapOf("message" to e.message, "attribute" to e.attribute))))
        } catch (e: ValidationErrors) {
            reply(422, mapOf("errors" to e.errors))
        } catch (e: Exception) {
            e.printStackTrace()
            reply(500, mapOf("errors" to listOf(mapOf("message" to "Internal server error: $e", "attribute" to "base"))))
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun route(call: Call): Reply {
        if (call.method == "GET" && call.path.firstOrNull() == "images") return image(call.path.joinToString("/"))
        if (call.headers.getFirst("x-auth-secret") != authSecret) throw ApiError(403, "This app is not allowed to use this server")
        state.takeCheckIns()
        val path = call.path
        return when (path.firstOrNull()) {
            "consumer_api" -> sessionRoute(call, path.drop(1))
            "consumer_mobile_api" -> mobileRoute(call, path.drop(1))
            else -> null
        } ?: throw ApiError(404, "Not found")
    }

    // /consumer_api: sessions, answered without the envelope

    private fun sessionRoute(call: Call, path: List<String>): Reply? {
        if (call.method != "POST") return null
        val body = call.jsonBody()
        val user = body["user"] as Map<*, *>?
        return when (path.joinToString("/")) {
            "users/sign_in" -> {
                val session = state.signIn(user?.get("email") as String?, user?.get("password") as String?,
                    user?.get("authentication_token") as String?)
                reply(200, loginResponse(session))
            }
            "users" -> {
                val session = state.signUp(user?.get("email") as String?, user?.get("password") as String?,
                    user?.get("first_name") as String?, user?.get("last_name") as String?, user?.get("phone_number") as String?)
                reply(201, loginResponse(session))
            }
            "users/sign_out" -> {
                signedIn(call)
                state.signOut(call.headers.getFirst("x-session-token"), body["device_token"] as String?)
                reply(200, emptyMap<String, Any>())
            }
            else -> null
        }
    }

    // /consumer_mobile_api

    private fun mobileRoute(call: Call, path: List<String>): Reply? {
        fun on(method: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (call.method != method || parts.size != path.size) return null
            val values = mutableListOf<String>()
            for (i in parts.indices) {
                if (parts[i] == "*") values.add(path[i]) else if (parts[i] != path[i]) return null
            }
            return values
        }
        val emptyIfNone = call.param("empty_data_instead_of_404") == "true"

        on("GET", "current_user")?.let { return ok(user(signedIn(call))) }
        on("GET", "current_user_seats")?.let { return ok(mapOf("seats" to currentUserSeats(call))) }
        on("GET", "current_user_events")?.let { return ok(mapOf("events" to currentUserEvents(call))) }
        on("POST", "current_user_device_tokens")?.let {
            val user = signedIn(call)
            val token = call.form["token"]?.firstOrNull()?.takeIf { it.isNotBlank() } ?: throw ApiError(422, "Token can't be blank", "token")
            state.registerDeviceToken(user, token, call.form["platform"]?.firstOrNull(), call.form["app_install_uuid"]?.firstOrNull())
            return ok(emptyMap<String, Any>(), 201)
        }
        on("GET", "feed_items")?.let {
            val user = signedIn(call)
            val items = state.feedOf(user, call.param("last_id_seen")?.toLongOrNull(), call.param("limit")?.toIntOrNull() ?: 20)
            return ok(mapOf("feed_items" to items.map { feedItem(it) }))
        }
        on("GET", "cross_tour_promos")?.let {
            return ok(mapOf("tour_promos" to state.tourPromos.map {
                mapOf("artist_name" to it.artistName, "tour_name" to it.tourName, "image_url" to url(it.imageUrl), "link" to it.link)
            }))
        }
        on("GET", "event_discovery")?.let {
            return ok(mapOf("event_discovery" to state.eventDiscovery.map {
                mapOf("title" to it.title, "sub_title" to it.subTitle, "image_url" to url(it.imageUrl), "link" to it.link)
            }))
        }
        on("POST", "incidents")?.let {
            val body = call.jsonBody()
            val user = state.userForSession(call.headers.getFirst("x-session-token"))
            state.incidents.add(AppState.Incident(call.param("client"), body["description"] as String?, body["details"],
                body["level"] as String?, user?.id))
            return ok(emptyMap<String, Any>(), 201)
        }
        on("GET", "async_requests/*")?.let { (uuid) ->
            val request = state.pollAsync(uuid)
            request.error?.let { throw it }
            return request.result?.let { ok(it) } ?: ok(emptyMap<String, Any>(), 202)
        }

        on("GET", "events/*")?.let { (id) -> return ok(event(state.event(id, call.param("include_unpublished") == "true"))) }
        on("GET", "events/*/venue")?.let { (id) -> return ok(venue(state.venueOf(state.event(id)))) }
        on("GET", "events/*/zensadex_entrance")?.let { (id) ->
            val event = state.event(id)
            return optional(event.entrance?.let { entrance(event, it) }, emptyIfNone, "This event has no entrance information")
        }
        on("GET", "events/*/lounge")?.let { (id) ->
            return optional(state.event(id).lounge?.let { lounge(it) }, emptyIfNone, "This event has no lounge")
        }
        on("GET", "events/*/transportation_options")?.let { (id) -> return ok(transportationOptions(state.event(id))) }
        on("GET", "events/*/uber_configuration")?.let { (id) ->
            return optional(state.event(id).uber?.let { uberConfiguration(it) }, emptyIfNone, "This event has no Uber credit")
        }
        on("GET", "events/*/custom_perks")?.let { (id) ->
            return ok(mapOf("custom_perks" to state.event(id).customPerks.map { customPerk(it) }))
        }
        on("GET", "events/*/online_checkin_availability")?.let { (id) ->
            val startsAt = state.event(id).checkInStartsAt ?: throw ApiError(404, "This event has no online check-in")
            return ok(mapOf("online_checkin_has_started" to !Date().before(startsAt)))
        }
        on("POST", "events/*/pending_ticket_transfers")?.let { (id) ->
            val user = signedIn(call)
            val seatIds = ((call.form["seat_ids"] ?: emptyList()) + (call.form["seat_ids[]"] ?: emptyList())).mapNotNull { it.toLongOrNull() }
            val pending = state.createTransfers(user, state.event(id), seatIds, call.form["receiver_email"]?.firstOrNull())
            return ok(mapOf("is_pending_transfer" to pending), 201)
        }
        on("DELETE", "events/*/pending_ticket_transfers/*")?.let { (id, transferId) ->
            state.cancelTransfer(signedIn(call), state.event(id), transferId)
            return ok(emptyMap<String, Any>())
        }

        on("POST", "parking_pass_reservations")?.let {
            val request = state.startAsync(AppState.PARKING_RESERVATION, signedIn(call), call.form["seat_id"]?.firstOrNull()?.toLongOrNull())
            return ok(mapOf("async_request_uuid" to request.uuid), 202)
        }
        on("GET", "parking_passes/*")?.let { (id) -> return ok(parkingPass(visibleParkingPass(call, id))) }
        on("GET", "parking_passes/*/barcode")?.let { (id) ->
            return barcode(visibleParkingPass(call, id).code ?: throw ApiError(404, "This parking pass has no barcode"))
        }
        on("POST", "seat/*/uber_code_reservations")?.let { (id) ->
            val request = state.startAsync(AppState.UBER_RESERVATION, signedIn(call), id.toLongOrNull())
            return ok(mapOf("async_request_uuid" to request.uuid), 202)
        }
        on("GET", "seat/*/uber_code_reservations")?.let { (id) ->
            val code = state.uberCodeOf(state.heldSeat(signedIn(call), id.toLongOrNull()))
                ?: throw ApiError(404, "No Uber code has been reserved for this ticket")
            return ok(uberCode(code))
        }
        on("PATCH", "seat/*/uber_code_reservations")?.let { (id) ->
            val applied = call.param("uber_code[applied]") == "true"
            return ok(uberCode(state.applyUberCode(signedIn(call), id.toLongOrNull() ?: -1, applied)))
        }
        on("PATCH", "seat/*/ticketmaster_secure_entry_tokens")?.let { (id) ->
            val request = state.startAsync(AppState.SECURE_ENTRY_REFRESH, signedIn(call), id.toLongOrNull(),
                call.form["device_identifier"]?.firstOrNull())
            return ok(mapOf("async_request_uuid" to request.uuid), 202)
        }
        on("GET", "seat/*/barcode")?.let { (id) ->
            return barcode(state.heldSeat(signedIn(call), id.toLongOrNull()).barcode ?: throw ApiError(404, "This ticket has no barcode"))
        }
        return null
    }

    private fun signedIn(call: Call): AppState.User =
        state.userForSession(call.headers.getFirst("x-session-token")) ?: throw SessionRequired()

    private fun currentUserSeats(call: Call): List<Map<String, Any?>> {
        val user = signedIn(call)
        val event = call.param("public_event_id")?.let { state.event(it) }
        var seats = state.seatsOf(user, event)
        if (event != null && seats.isEmpty()) throw ApiError(404, "You have no tickets for this event")
        if (call.param("eligible_for_online_checkin") == "true") {
            seats = seats.filter { (seat, _) -> seat.holderId == user.id && state.eligibleForCheckIn(seat) }
        }
        seats = if (call.param("users_seats_first") == "true") {
            seats.sortedWith(compareBy({ it.first.holderId != user.id }, { it.first.id }))
        } else {
            seats.sortedBy { it.first.id }
        }
        return seats.map { (seat, transfer) -> userSeat(user, seat, transfer) }
    }

    /** The user's events, one entry per order (transferred-in seats together) when grouped by order. */
    private fun currentUserEvents(call: Call): List<Map<String, Any?>> {
        val user = signedIn(call)
        val upcoming = call.param("upcoming") != "false"
        val byOrder = call.param("secondary_group_by_order") == "true"
        val groups = state.seatsOf(user)
            .map { it.first }
            .filter { state.eventOf(it).isPast != upcoming }
            .groupBy { seat -> seat.eventId to state.order(seat.orderId).takeIf { byOrder && it.userId == user.id } }
            .entries
            .sortedWith(compareBy<Map.Entry<Pair<Long, AppState.Order?>, List<AppState.Seat>>> {
                val startsAt = state.eventOf(it.value.first()).startsAt.time
                if (upcoming) startsAt else -startsAt
            }.thenByDescending { it.key.second?.id ?: -1L })
        val limit = call.param("limit")?.toIntOrNull() ?: groups.size
        return groups.take(limit).map { (key, seats) ->
            val event = state.eventOf(seats.first())
            val tour = state.tourOf(event)
            mapOf("event_summary" to eventSummary(event), "venue_summary" to venueSummary(event),
                "artist_summary" to mapOf("name" to tour.artist), "tour_summary" to mapOf("id" to tour.id, "name" to tour.name, "slug" to tour.slug),
                "order_summary" to key.second?.let { orderSummary(it) }, "seats" to seats.sortedBy { it.id }.map { seatSummary(it) })
        }
    }

    private fun visibleParkingPass(call: Call, id: String): AppState.ParkingPass {
        val user = signedIn(call)
        return state.parkingPasses.firstOrNull { pass -> pass.id.toString() == id && state.seats.any { it.id == pass.seatId && it.holderId == user.id } }
            ?: throw ApiError(404, "Parking pass not found")
    }

    private fun optional(data: Map<String, Any?>?, emptyIfNone: Boolean, message: String): Reply = when {
        data != null -> ok(data)
        emptyIfNone -> ok(emptyMap<String, Any>())
        else -> throw ApiError(404, message)
    }

    // Replies, with the keys the app's model adapters read

    private fun loginResponse(session: AppState.Session): Map<String, Any?> {
        val user = state.user(session.userId)
        return mapOf("authentication_token" to user.authenticationToken,
            "authentication_token_expiration" to user.authenticationTokenExpiresAt,
            "session_token" to session.token, "user" to user(user))
    }

    private fun user(user: AppState.User) = mapOf("id" to user.id, "email" to user.email, "first_name" to user.firstName,
        "last_name" to user.lastName, "phone_number" to user.phoneNumber, "smooch_jwt" to smoochJwt(user).takeIf { state.chatConfigured })

    private fun event(event: AppState.Event): Map<String, Any?> {
        val startsAt = event.checkInStartsAt
        return mapOf("id" to event.id, "public_identifier" to event.publicIdentifier, "name" to event.name,
            "image_url" to url(event.imageUrl), "thumbnail_image_url" to url(event.thumbnailImageUrl),
            "venue_map_url" to event.venueMapUrl?.let { url(it) }, "starts_at" to event.startsAt, "starts_at_tba" to event.startsAtTba,
            "timezone" to event.timezone, "past_event" to event.isPast, "artist_summary" to mapOf("name" to state.tourOf(event).artist),
            "venue_summary" to venueSummary(event),
            "online_checkin_configuration" to startsAt?.let {
                mapOf("start_time" to it, "checkin_url" to "http://localhost/user_events/${event.publicIdentifier}/online_checkin",
                    "availability_url" to "$baseUrl/consumer_mobile_api/events/${event.publicIdentifier}/online_checkin_availability")
            },
            "is_postponed" to event.isPostponed,
            "site_links" to event.siteLinks.map { mapOf("title" to it.title, "link" to it.link, "show_on_mobile_app_tickets" to it.showOnMobileAppTickets) },
            "date_name_override" to event.dateNameOverride)
    }

    private fun eventSummary(event: AppState.Event) = mapOf("id" to event.id, "public_identifier" to event.publicIdentifier,
        "name" to event.name, "image_url" to url(event.imageUrl), "event_list_image_url" to url(event.eventListImageUrl),
        "starts_at" to event.startsAt, "starts_at_tba" to event.startsAtTba, "timezone" to event.timezone, "past_event" to event.isPast,
        "date_name_override" to event.dateNameOverride, "is_postponed" to event.isPostponed)

    private fun venueSummary(event: AppState.Event): Map<String, Any?> {
        val venue = state.venueOf(event)
        return mapOf("name" to venue.name, "locality" to "${venue.city}, ${venue.state}")
    }

    private fun venue(venue: AppState.Venue) = mapOf("name" to venue.name, "address" to venue.address, "city" to venue.city,
        "state" to venue.state, "zip" to venue.zip, "latitude" to venue.latitude, "longitude" to venue.longitude)

    private fun orderSummary(order: AppState.Order) = mapOf("id" to order.id, "confirmation_number" to order.confirmationNumber)

    private fun seatSummary(seat: AppState.Seat) = mapOf("id" to seat.id, "seat_number" to seat.seatNumber)

    /** A seat as the user sees it: entry details only while the user holds it. */
    private fun userSeat(user: AppState.User, seat: AppState.Seat, transfer: AppState.Transfer?): Map<String, Any?> {
        val holds = seat.holderId == user.id
        val holder = state.user(seat.holderId)
        val order = state.order(seat.orderId)
        return mapOf("id" to seat.id, "seat_number" to seat.seatNumber,
            "order_summary" to order.takeIf { it.userId == user.id }?.let { orderSummary(it) },
            "section" to seat.section, "row" to seat.row, "tier_id" to seat.tierId,
            "user_summary" to mapOf("id" to holder.id, "first_name" to holder.firstName, "last_name" to holder.lastName),
            "barcode_url" to (if (holds && seat.deliveryType == "digital" && seat.barcode != null) "$baseUrl/consumer_mobile_api/seat/${seat.id}/barcode" else null),
            "secure_entry_token" to seat.secureEntryToken?.takeIf { holds },
            "delivery_type" to seat.deliveryType, "barcode" to seat.barcode?.takeIf { holds },
            "ticket_transfer" to transfer?.let {
                mapOf("id" to it.id.toString(), "current_user_is_receiver" to (it.receiverId == user.id),
                    "sender_email" to state.user(it.senderId).email, "receiver_email" to it.receiverEmail, "status" to it.status)
            },
            "uber_code_summary" to state.uberCodeOf(seat)?.takeIf { holds }?.let { uberCode(it) },
            "parking_pass_summary" to state.parkingPassOf(seat)?.takeIf { holds }?.let { parkingPass(it) },
            "portal" to seat.portal, "box_office_ref" to seat.boxOfficeRef,
            "seat_specific_map_image_url" to seat.seatSpecificMapImageUrl?.let { url(it) },
            "eligible_for_online_checkin" to (holds && state.eligibleForCheckIn(seat)),
            "online_checkin" to seat.onlineCheckInPlace?.takeIf { holds }?.let { mapOf("place" to it) },
            "package" to state.packageOf(seat)?.let {
                mapOf("name" to it.name, "description" to it.description, "images" to it.images.map { image -> mapOf("image_url" to url(image)) },
                    "seat_locations_map_url" to it.seatLocationsMapUrl?.let { map -> url(map) })
            },
            "tier" to mapOf("name" to (state.tiers[seat.tierId] ?: "General Admission")),
            "hotel_room" to seat.hotelRoom?.let {
                mapOf("id" to it.id,
                    "hotel_room_type" to mapOf("name" to it.name, "hotel_name" to it.hotelName, "description" to it.description,
                        "images" to it.images.map { image -> mapOf("image_url" to url(image)) }),
                    "extra_nights" to it.extraNights.map { night -> mapOf("date" to night) },
                    "checkin_date" to it.checkInDate, "checkout_date" to it.checkOutDate)
            },
            "transfer_page_link" to seat.transferPageLink,
            "ticket_delivery_info" to ticketDeliveryInfo(seat, holder))
    }

    private fun ticketDeliveryInfo(seat: AppState.Seat, holder: AppState.User): Map<String, Any?>? {
        fun info(displayName: String, message: String, header: String?) = mapOf("delivery_type_key" to seat.deliveryType,
            "delivery_message" to message, "display_name" to displayName, "header_message" to header)
        return when (seat.deliveryType) {
            "digital" -> info("Mobile Ticket",
                if (seat.secureEntryToken != null) "Your barcode refreshes every few seconds, so screenshots will not scan. Show it at the ${seat.portal ?: "gate"}."
                else "Show this barcode at the ${seat.portal ?: "gate"} to enter.",
                "Have your phone ready at the gate")
            "pdf" -> info("Print at Home", "Your PDF ticket will be emailed to ${holder.email} one week before the show. Print it and bring it to the gate.", null)
            "guest_list" -> info("Guest List", "${holder.firstName} ${holder.lastName} is on the guest list. Bring a photo ID to the box office.", null)
            "physical" -> info("Physical Ticket", "Your tickets will be mailed to you. Bring them to the gate.", null)
            else -> null
        }
    }

    private fun entrance(event: AppState.Event, entrance: AppState.Entrance) = mapOf("event_id" to event.id,
        "description" to entrance.description, "early_entry" to entrance.earlyEntry,
        "map" to mapOf("latitude" to entrance.latitude, "longitude" to entrance.longitude, "center_latitude" to entrance.centerLatitude,
            "center_longitude" to entrance.centerLongitude, "zoom_level" to entrance.zoomLevel))

    private fun lounge(lounge: AppState.Lounge) = mapOf("name" to lounge.name, "description" to lounge.description,
        "short_description" to lounge.shortDescription, "lounge_image_url" to url(lounge.imageUrl), "tier_ids" to lounge.tierIds)

    private fun customPerk(perk: AppState.CustomPerk) = mapOf("name" to perk.name, "post_sale_description" to perk.postSaleDescription,
        "short_description" to perk.shortDescription, "prompt" to perk.prompt, "image_url" to url(perk.imageUrl),
        "colourful_icon_url" to url(perk.colourfulIconUrl), "tier_ids" to perk.tierIds)

    private fun transportationOptions(event: AppState.Event): Map<String, Any?> {
        val hours = event.selectableUntilHoursBeforeShow
        return mapOf("parking_enabled" to (event.parking != null), "parking_created" to ((event.parking?.passes ?: 0) > 0),
            "parking_available" to (event.parking != null && state.parkingLeft(event) > 0 && state.transportationOpen(event)),
            "parking_selectable_until_this_amount_of_time_before_show_text" to
                if (hours % 24 == 0L && hours > 0) "${hours / 24} ${if (hours == 24L) "day" else "days"}" else "$hours ${if (hours == 1L) "hour" else "hours"}",
            "uber_enabled" to (event.uber != null), "uber_created" to ((event.uber?.codes ?: 0) > 0),
            "uber_available" to (event.uber != null && state.uberCodesLeft(event) > 0 && state.transportationOpen(event)))
    }

    private fun mapInfo(spot: AppState.Spot) = mapOf("center" to mapOf("latitude" to spot.latitude, "longitude" to spot.longitude),
        "zoom_level" to spot.zoomLevel,
        "marker" to mapOf("location" to mapOf("latitude" to spot.latitude, "longitude" to spot.longitude), "label" to spot.label))

    private fun uberConfiguration(uber: AppState.Uber) = mapOf("formatted_value" to uber.formattedValue,
        "formatted_value_one_way" to uber.formattedValueOneWay, "latitude" to uber.spot.latitude, "longitude" to uber.spot.longitude,
        "map_v2" to mapInfo(uber.spot))

    private fun uberCode(code: AppState.UberCode) = mapOf("code" to code.code, "applied" to code.applied, "description" to code.description,
        "ride_promotion_start" to code.ridePromotionStart, "ride_promotion_end" to code.ridePromotionEnd, "api_type" to code.apiType)

    private fun parkingPass(pass: AppState.ParkingPass) = mapOf("code" to pass.code,
        "barcode_url" to pass.code?.let { "$baseUrl/consumer_mobile_api/parking_passes/${pass.id}/barcode" },
        "name" to pass.name, "description" to pass.description, "delivery_type" to pass.deliveryType, "map_v2" to pass.spot?.let { mapInfo(it) })

    private fun feedItem(item: AppState.FeedItem): Map<String, Any?> {
        val event = state.events.firstOrNull { it.id == item.eventId }
        return mapOf("id" to item.id, "item_type" to item.itemType, "icon_url" to url("/images/feed/${item.itemType}.png"),
            "when" to item.whenAt, "body" to item.body, "header" to item.header, "event_context" to event?.name,
            "action" to item.action, "action_text" to item.actionText,
            "event_summary" to event?.let { eventSummary(it) },
            "order_summary" to state.orders.firstOrNull { it.id == item.orderId }?.let { orderSummary(it) },
            "seat_summary" to state.seats.firstOrNull { it.id == item.seatId }?.let { seatSummary(it) },
            "buttons" to state.feedButtons(item).map { mapOf("button_type" to it.buttonType, "text" to it.text, "url" to it.url) },
            "image_url" to item.imageUrl?.let { url(it) })
    }

    /** The user's Smooch login token: an HS256 JWT signed with the server's secret. */
    private fun smoochJwt(user: AppState.User): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString("""{"scope":"appUser","userId":"${user.id}"}""".toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(authSecret.toByteArray(), "HmacSHA256")) }
        return "$header.$payload.${encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))}"
    }

    /** A PDF417 picture of the barcode, as the app's barcode_url images are fetched. */
    private fun barcode(text: String): Reply {
        val matrix = PDF417Writer().encode(text, BarcodeFormat.PDF_417, 600, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return png(image)
    }

    /** The picture at an /images/... path of the seed: a plain square of one colour, chosen by the path. */
    private fun image(path: String): Reply {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(path.hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 64); dispose() }
        return png(image)
    }

    private fun png(image: BufferedImage): Reply {
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Reply(200, "image/png", out.toByteArray())
    }

    private fun url(path: String) = if (path.startsWith("/")) baseUrl + path else path

    private fun ok(data: Any, status: Int = 200) = reply(status, mapOf("data" to data))

    private fun reply(status: Int, body: Any) = Reply(status, "application/json; charset=utf-8", json.toJson(body).toByteArray())

    @Suppress("UNCHECKED_CAST")
    private fun Call.jsonBody(): Map<String, Any?> =
        if (body.isBlank()) emptyMap() else json.fromJson(body) as? Map<String, Any?> ?: throw ApiError(400, "Expected a JSON object")

    private companion object {
        fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

        fun parseParameters(text: String?): Map<String, List<String>> =
            (text ?: "").split('&').filter { it.isNotEmpty() }.map {
                val parts = it.split('=', limit = 2)
                decode(parts[0]) to decode(parts.getOrElse(1) { "" })
            }.groupBy({ it.first }, { it.second })
    }
}
