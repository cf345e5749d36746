/*
 * Starts asynchronous requests for the entities of one event, each through a shared call tracker
 * that counts issued calls, wraps the caller's callback and counts completions. Every fetch method
 * hands the tracker a lambda that starts the request with the wrapped callback. whenAllFetched
 * needs at least one fetch started first. fetchUserSeat goes through fetchUsersSeats, so it counts
 * as one tracked seats request.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.async.UberCodeRepository
import com.zensadex.consumer.api.model.CustomPerk
import com.zensadex.consumer.api.model.Entrance
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.ZensaDexErrorMessage
import com.zensadex.consumer.api.model.Lounge
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberConfiguration
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.Venue
import com.zensadex.consumer.api.model.response.UsersSeatsResponse
import java.io.Serializable

/** Allows for fetching the various event entities and receiving a notification when all the events have been fetched */
class EventFetcher(val publicEventId: String) : Serializable {

    /**
     * Shared by all fetches of this instance and never reset, so the counts and error list build
     * up over the instance's lifetime.
     */
    private val callTracker = CallTracker()

    fun whenAllFetched(callback: (List<ZensaDexError>) -> Unit) {
        // Throws IllegalStateException if no fetch has been started yet.
        callTracker.awaitAll(callback)
    }

    fun fetchUser(callback: ResultCallback<in User>) {
        callTracker.trackCall(UserFetchFunction::fetchUser, callback)
    }

    fun fetchEvent(callback: ResultCallback<in Event>) {
        callTracker.trackCall({ ZensaDexApi.instance.getEventAsync(publicEventId, it) }, callback)
    }

    fun fetchUsersSeats(callback : ResultCallback<in UsersSeatsResponse>) {
        callTracker.trackCall({ ZensaDexApi.instance.getUserSeatsAsync(publicEventId, false, it)}, callback)
    }

    fun fetchUserSeat(seatId: Long?, callback: ResultCallback<in UserSeat?>) {
        // The caller only sees the seat that SeatFilterCallback picks from the full seats
        // response.
        fetchUsersSeats(SeatFilterCallback(seatId, callback))
    }

    fun fetchVenue(callback: ResultCallback<in Venue>) {
        callTracker.trackCall({ ZensaDexApi.instance.getVenueAsync(publicEventId, it) }, callback)
    }

    fun fetchEntrance(callback: ResultCallback<in Entrance?>) {
        callTracker.trackCall({ ZensaDexApi.instance.getEntranceAsync(publicEventId, it) }, callback)
    }

    fun fetchLounge(callback: ResultCallback<in Lounge?>) {
        callTracker.trackCall({ ZensaDexApi.instance.getLoungeAsync(publicEventId, it) }, callback)
    }

    fun fetchTransportationOptions(callback: ResultCallback<in TransportationOptions>) {
        callTracker.trackCall({ ZensaDexApi.instance.getTransportationOptionsAsync(publicEventId, it) }, callback)
    }

    fun fetchUberConfiguration(callback: ResultCallback<in UberConfiguration?>) {
        callTracker.trackCall({ UberCodeRepository.getInstance().fetchUberConfiguration(publicEventId, it) }, callback)
    }

    fun fetchCustomPerks(callback: ResultCallback<in List<CustomPerk>>) {
        callTracker.trackCall({ ZensaDexApi.instance.getCustomPerksAsync(publicEventId, it) }, callback)
    }

    private class CallTracker : Serializable {
        private var whenFetchedCallback: ((List<ZensaDexError>) -> Unit)? = null
        private var callCount = 0
        private var completedCount = 0
        private val errors = mutableListOf<ZensaDexError>()

        fun <T> trackCall(
            call: (ResultCallback<in T>) -> Unit,
            callback: ResultCallback<in T>,
            onResult: ((SuccessResponse<T>) -> Unit)? = null
        ) {
            // Counted before the request starts, so a callback that fires synchronously during
            // call() still finds itself counted; otherwise completions could exceed calls and the
            // listener would never fire.
            callCount++
            call(wrapCallback(callback, onResult))
        }

        fun awaitAll(whenFetchedCallback: (List<ZensaDexError>) -> Unit) {
            if (callCount == 0) throw IllegalStateException("Must have made at least one async call")
            // If every call has already finished, the listener runs at once, since no later
            // completion would trigger it.
            if (isAllDone()) {
                whenFetchedCallback(errors)
            } else {
                this.whenFetchedCallback = whenFetchedCallback
            }
        }

        private fun <T> wrapCallback(
            callback: ResultCallback<in T>,
            onResult: ((SuccessResponse<T>) -> Unit)?
        ): ResultCallback<T> = object : ResultCallback<T> {
            override fun onSuccess(responseCode: Int, obj: T) {
                // An exception from the onResult hook or the caller's onSuccess becomes a
                // ZensaDexError with code 200 and the exception message, or "General Error" when
                // there is none. It is recorded only if the caller's isError accepts it, and the
                // caller's onFailure is not called.
                try {
                    onResult?.invoke(SuccessResponse(responseCode, obj))
                    callback.onSuccess(responseCode, obj)
                } catch (e: Exception) {
                    ZensaDexError(200, listOf(ZensaDexErrorMessage(e.message ?: "General Error")), e).let {
                        if (callback.isError(it)) errors.add(it)
                    }
                } finally {
                    // Runs even when a callback throws, so a failed delivery still counts as
                    // completed and the waiting listener is not left hanging.
                    notifyIfDone()
                }
            }

            override fun onFailure(error: ZensaDexError) {
                try {
                    // The caller's onFailure runs first, and the error goes into the collected
                    // list only when the caller's isError returns true.
                    callback.onFailure(error)
                    if (callback.isError(error)) {
                        errors.add(error)
                    }
                } finally {
                    notifyIfDone()
                }
            }

            override fun isError(error: ZensaDexError): Boolean = callback.isError(error)
        }

        // Every finished call counts as completed; the waiting callback is invoked once all are done
        private fun notifyIfDone() {
            val callback = whenFetchedCallback
            if (markCompleted() && callback != null) {
                // Cleared before the call, so a registered listener runs at most once.
                whenFetchedCallback = null
                callback(errors)
            }
        }

        /**
         * With 0 calls this is also true, which is why awaitAll rejects a count of zero.
         */
        private fun isAllDone(): Boolean = completedCount == callCount

        /**
         * The increment and the comparison share one lock, so each completion sees its own count.
         * For example, with 3 calls the completions return false, false and then true.
         */
        @Synchronized
        private fun markCompleted(): Boolean {
            completedCount++
            return isAllDone()
        }
    }

    /**
     * Pairs the response code with the result object for the optional onResult hook.
     */
    private data class SuccessResponse<T>(
        val responseCode: Int,
        val obj: T?
    )
}
