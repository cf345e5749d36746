/*
 * Builds an EventBookingData for one event and downloads each seat's barcode and seat map images
 * into OfflineCache, keyed by image URL. loadEvent works asynchronously: each EventFetcher
 * callback fills a field of one shared EventBookingData, and whenAllFetched either starts the
 * image downloads and reports the booking or passes on the errors. buildEventModel assembles the
 * same model from direct ZensaDexApi calls but loads no images. fetchImage sends requests through
 * an authenticated Picasso, and the shared requests list holds each Target until Picasso calls
 * back. getBarcodeBitmap and getSeatMapBitmap read only what an earlier successful download stored
 * in the cache.
 */
package com.zensadex.consumer.api.cache

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.async.UberCodeRepository
import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.Venue
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import com.zensadex.consumer.model.EventBookingData
import com.zensadex.consumer.model.EventFetcher
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object SeatImageLoader {

    /**
     * On failure, onDrawableLoaded gets Picasso's error drawable, which may be null. On success,
     * onBitmapLoaded runs after the bitmap is already in OfflineCache.
     */
    interface ImageCallback {
        fun onDrawableLoaded(drawable: Drawable?)
        fun onBitmapLoaded(bitmap: Bitmap)
    }

    /**
     * Only the whenAllFetched block in loadEvent calls these, with onError getting the list that
     * block received.
     */
    interface LoadCallback {
        fun onLoaded(eventBooking: EventBookingData)
        fun onError(errors: List<ZensaDexError>)
    }

    // Keeps pending image targets referenced until their load finishes.
    val requests = arrayListOf<Target>()

    /**
     * The fetch callbacks only set fields on success, so the booking is complete only when
     * whenAllFetched reports no errors.
     */
    fun loadEvent(publicEventId: String, callback: LoadCallback) {
        val eventBooking = EventBookingData()
        val eventFetcher = EventFetcher(publicEventId)
        eventFetcher.fetchEvent(object : ResultCallback<Event> {
            override fun onSuccess(code: Int, data: Event) {
                eventBooking.event = data
            }
        })
        eventFetcher.fetchUsersSeats(object : ResultCallback<UsersSeatsResponse> {
            override fun onSuccess(code: Int, data: UsersSeatsResponse) {
                // If the response has no seat list, this throws instead of leaving seats
                // unassigned.
                eventBooking.seats = data.userSeats ?: throw IllegalArgumentException("UsersSeatsResponse not found")
            }
        })
        eventFetcher.fetchVenue(object : ResultCallback<Venue> {
            override fun onSuccess(code: Int, data: Venue) {
                eventBooking.venue = data
            }
        })
        eventFetcher.fetchEntrance(object : ResultCallback<Entrance?> {
            override fun onSuccess(code: Int, data: Entrance?) {
                eventBooking.entrance = data
            }
        })
        eventFetcher.fetchLounge(object : ResultCallback<Lounge?> {
            override fun onSuccess(code: Int, data: Lounge?) {
                eventBooking.lounge = data
            }
        })
        eventFetcher.fetchTransportationOptions(object : ResultCallback<TransportationOptions> {
            override fun onSuccess(code: Int, data: TransportationOptions) {
                eventBooking.transportationOptions = data
            }
        })
        eventFetcher.fetchUberConfiguration(object : ResultCallback<UberConfiguration?> {
            override fun onSuccess(code: Int, data: UberConfiguration?) {
                eventBooking.uberConfiguration = data
            }
        })
        eventFetcher.fetchCustomPerks(object : ResultCallback<List<CustomPerk>> {
            override fun onSuccess(code: Int, data: List<CustomPerk>) {
                eventBooking.customPerks = data
            }
        })
        // An empty error list counts as success. The image downloads are started but not awaited,
        // so the cached bitmaps may be missing when onLoaded runs.
        eventFetcher.whenAllFetched {
            if (it.isEmpty()) {
                eventBooking.seats.forEach {
                    loadBarcode(it)
                    loadSeatMap(it)
                }
                callback.onLoaded(eventBooking)
            } else {
                callback.onError(it)
            }
        }
    }

    /**
     * A seat without a barcode URL makes no request, and the callback is never called.
     */
    fun loadBarcode(seat: UserSeat, callback: ImageCallback? = null) {
        val url = seat.barcodeUrl
        if (url != null) {
            fetchImage(url, callback)
        }
    }

    /**
     * Same as loadBarcode, but for the seat-specific map URL.
     */
    fun loadSeatMap(seat: UserSeat, callback: ImageCallback? = null) {
        val url = seat.seatSpecificMapImageUrl
        if (url != null) {
            fetchImage(url, callback)
        }
    }

    /**
     * Picasso holds Targets only weakly, so the target is added to requests before the load starts
     * to keep it from being collected mid-load.
     */
    private fun fetchImage(url: String, callback: ImageCallback?) {
        val requester = object: Target {
            override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
                callback?.onDrawableLoaded(drawable)
                requests.remove(this)
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                if (bitmap != null) {
                    // The URL is the cache key, so the getters below can find the bitmap from the
                    // same seat field.
                    OfflineCache.putBitmap(url, bitmap)
                    callback?.onBitmapLoaded(bitmap)
                }
                // The target is removed on both the success and failure paths, even when the
                // bitmap is null.
                requests.remove(this)
            }

            // This overload leaves the target in requests; only the two other callbacks remove
            // it.
            override fun onPrepareLoad(drawable: Drawable?) {
            }
        }
        requests.add(requester)
        ZensaDexApi.instance.authenticatedPicasso.load(url).into(requester)
    }

    /**
     * Returns null unless the event, the seat list, the venue and the transportation options are
     * all present. Entrance, lounge, Uber configuration and custom perks are copied as returned,
     * with no check.
     */
    fun buildEventModel(publicEventId: String): EventBookingData? {
        val event = ZensaDexApi.instance.getEventSync(publicEventId)
        val userSeatsResponse = ZensaDexApi.instance.getUserSeatsSync(publicEventId)
        val venue = ZensaDexApi.instance.getVenueSync(publicEventId)
        val entrance = ZensaDexApi.instance.getEntranceSync(publicEventId)
        val lounge = ZensaDexApi.instance.getLoungeSync(publicEventId)
        val transportationOptions = ZensaDexApi.instance.getTransportationOptionsSync(publicEventId)
        val uberConfiguration = UberCodeRepository.getInstance().getUberConfiguration(publicEventId)
        val customPerks = ZensaDexApi.instance.getCustomPerksSync(publicEventId)
        if (event != null && userSeatsResponse?.userSeats != null && venue != null && transportationOptions != null) {
            val eventBooking = EventBookingData()
            eventBooking.event = event
            // The condition above has already confirmed that userSeats is not null.
            eventBooking.seats = userSeatsResponse.userSeats!!
            eventBooking.venue = venue
            eventBooking.entrance = entrance
            eventBooking.lounge = lounge
            eventBooking.transportationOptions = transportationOptions
            eventBooking.uberConfiguration = uberConfiguration
            eventBooking.customPerks = customPerks
            return eventBooking
        }
        return null
    }

    /**
     * Returns null when the seat has no barcode URL. Otherwise it returns whatever OfflineCache
     * holds for that URL, which is only filled by a successful fetchImage.
     */
    fun getBarcodeBitmap(seat: UserSeat): Bitmap? {
        return if (seat.barcodeUrl != null) OfflineCache.getBitmap(seat.barcodeUrl!!) else null
    }

    /**
     * Works like getBarcodeBitmap, using the seat map URL as the key.
     */
    fun getSeatMapBitmap(seat: UserSeat): Bitmap? {
        return if (seat.seatSpecificMapImageUrl != null) OfflineCache.getBitmap(seat.seatSpecificMapImageUrl!!) else null
    }
}
