/*
 * Supplies the feed to the paging library. loadInitial yields a single header item holding the
 * user's first event with seats, and loadAfter loads feed pages keyed by the last item's id and
 * date. Tour promos are fetched when a page contains a tour promo item and none are cached yet,
 * then attached to those items. Loads report through the LiveData state fields; a failed load
 * stores a closure that retry() later runs on retryExecutor. refreshEventData and refreshFeed
 * update the header's seats and the newest item outside the paging flow.
 */
package com.zensadex.consumer.ui

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.Feed
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.api.model.FeedItemType
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.TourPromo
import com.zensadex.consumer.api.model.response.CrossTourPromosResponse
import com.zensadex.consumer.api.model.response.EventsWithUsersSeatsResponse
import com.zensadex.consumer.model.FeedItemKey
import com.zensadex.consumer.model.NetworkState
import java.util.concurrent.Executor

/**
 * ItemKeyedDataSource used to load the feed from the network.
 */
class FeedDataSource(private val retryExecutor: Executor) : ItemKeyedDataSource<FeedItemKey, FeedItemModel>() {

    /**
     * initialState is updated by both initial and page loads, while networkState is updated only
     * on the loadInitial path.
     */
    val initialState = MutableLiveData<NetworkState>()
    val networkState = MutableLiveData<NetworkState>()
    val firstFeedItem = MutableLiveData<FeedItem>()
    /**
     * One shared header instance: the list returned by loadInitial holds this object, so
     * refreshEventData changes what that list already shows.
     */
    val eventData = FeedItemModel(seats = null)
    private var retryCallback: (() -> Unit)? = null
    private var tourPromos: List<TourPromo>? = null

    fun setTourPromos(tourPromos: List<TourPromo>?) {
        this.tourPromos = tourPromos
    }

    override fun loadInitial(
        params: LoadInitialParams<FeedItemKey>,
        callback: LoadInitialCallback<FeedItemModel>
    ) {
        initialState.postValue(NetworkState.RUNNING_STATE)
        networkState.postValue(NetworkState.RUNNING_STATE)

        // This is a blocking call; if it returns null, a callback-based variant is tried, and only
        // that variant's failure reaches handleInitialError.
        val eventsResponse = ZensaDexApi.instance.getEventsWithUsersSeatsSync(true, 1)
        if (eventsResponse != null) {
            // Only the first event is used; an empty list gives null and leads to the empty-seats
            // header.
            handleSeats(eventsResponse.eventsWithUsersSeats.firstOrNull(), callback, params)
        } else {
            ZensaDexApi.instance.getEventsWithUsersSeatsCallbackSync(
                true,
                1,
                object : ResultCallback<EventsWithUsersSeatsResponse> {
                    override fun onSuccess(code: Int, obj: EventsWithUsersSeatsResponse) {
                        val seats = obj.eventsWithUsersSeats.firstOrNull()
                        handleSeats(seats, callback, params)
                    }

                    override fun onFailure(error: ZensaDexError) {
                        handleInitialError(params, callback, error)
                    }
                })
        }
    }

    private fun handleSeats(
        seats: EventWithUsersSeats?,
        callback: LoadInitialCallback<FeedItemModel>,
        params: LoadInitialParams<FeedItemKey>
    ) {
        if (seats != null) {
            applySeats(seats, callback)
        } else {
            applyEmptySeats(params, callback)
        }
    }

    private fun applySeats(
        seats: EventWithUsersSeats,
        callback: LoadInitialCallback<FeedItemModel>
    ) {
        eventData.seats = seats
        val data = listOf<FeedItemModel>(eventData)
        // The single header has no feed item, so getKey turns it into FeedItemKey(null, null) and
        // the first loadAfter asks for the feed from the start.
        callback.onResult(data)
        initialState.postValue(NetworkState.SUCCESS_STATE)
        networkState.postValue(NetworkState.SUCCESS_STATE)
    }

    private fun applyEmptySeats(
        params: LoadInitialParams<FeedItemKey>,
        callback: LoadInitialCallback<FeedItemModel>
    ) {
        // Cleared so a reload after the user's seats are gone does not keep showing stale seats.
        eventData.seats = null
        val data = mutableListOf<FeedItemModel>(eventData)
        callback.onResult(data)
        initialState.postValue(NetworkState.SUCCESS_STATE)
        networkState.postValue(NetworkState.SUCCESS_STATE)
    }

    private fun handleInitialError(
        params: LoadInitialParams<FeedItemKey>,
        callback: LoadInitialCallback<FeedItemModel>,
        error: ZensaDexError
    ) {
        // A retry reruns loadInitial with the same params and callback.
        retryCallback = {
            loadInitial(params, callback)
        }
        initialState.postValue(NetworkState.error(error.firstMessage))
        networkState.postValue(NetworkState.error(error.firstMessage))
    }

    override fun loadAfter(
        params: LoadParams<FeedItemKey>,
        callback: LoadCallback<FeedItemModel>
    ) {
        initialState.postValue(NetworkState.RUNNING_STATE)
        ZensaDexApi.instance.getFeedAsync(
            params.key.lastId,
            params.key.lastDateTime,
            params.requestedLoadSize,
            object : ResultCallback<Feed> {
                override fun onSuccess(code: Int, obj: Feed) {
                    loadTourPromosThenFeed(params, obj.feedItems, callback)
                }

                override fun onFailure(error: ZensaDexError) {
                    handlePageError(params, callback, error)
                }
            })
    }

    private fun loadTourPromosThenFeed(
        params: LoadParams<FeedItemKey>,
        feedItems: List<FeedItem>,
        callback: LoadCallback<FeedItemModel>
    ) {
        // Fetch tour promos only if needed
        val needTourPromos = (tourPromos == null || tourPromos!!.isEmpty())
                && feedItems.any { it.itemType == FeedItemType.TOUR_PROMO }
        // Example: if tourPromos is null and a page has one TOUR_PROMO item, promos are fetched
        // once; later pages reuse them while the list is non-empty. A failed promo fetch fails the
        // whole page.
        if (needTourPromos) {
            ZensaDexApi.instance.getTourPromosAsync(object : ResultCallback<CrossTourPromosResponse> {
                override fun onSuccess(code: Int, obj: CrossTourPromosResponse) {
                    setTourPromos(obj.tourPromos)
                    publishFeedItems(feedItems, callback)
                }

                override fun onFailure(error: ZensaDexError) {
                    handlePageError(params, callback, error)
                }
            })
        } else {
            publishFeedItems(feedItems, callback)
        }
    }

    private fun publishFeedItems(
        feedItems: List<FeedItem>,
        callback: LoadCallback<FeedItemModel>
    ) {
        // A successful page clears any pending retry.
        retryCallback = null
        val modelFeedItems = feedItems.map {
            if (it.itemType == FeedItemType.TOUR_PROMO) {
                // Each tour promo item receives the full shared promo list.
                FeedItemModel(it, tourPromos)
            } else {
                FeedItemModel(it)
            }
        }
        callback.onResult(modelFeedItems)
        // Unlike the posting on the initial path, this sets the value directly, which LiveData
        // permits only on the main thread.
        initialState.value = NetworkState.SUCCESS_STATE
    }

    private fun handlePageError(
        params: LoadParams<FeedItemKey>,
        callback: LoadCallback<FeedItemModel>,
        error: ZensaDexError
    ) {
        // Keep a callback for future retry
        retryCallback = {
            loadAfter(params, callback)
        }
        initialState.value = NetworkState.error(error.firstMessage)
    }

    /**
     * Example: an item with id 42 and a date yields FeedItemKey(42, date); the header yields
     * FeedItemKey(null, null).
     */
    override fun getKey(item: FeedItemModel): FeedItemKey {
        return if (item.feedItem != null) FeedItemKey(
            item.feedItem.id,
            item.feedItem.whenDateTime
        ) else FeedItemKey(null, null)
    }

    fun retry() {
        // Clearing before running stops a second retry() from repeating the same load; a load that
        // fails again stores a new closure.
        val callback = retryCallback ?: return
        retryCallback = null
        retryExecutor.execute(callback)
    }

    fun refreshEventData(callback: ((prev: EventWithUsersSeats?, seats: EventWithUsersSeats?) -> Unit)) {
        ZensaDexApi.instance.getEventsWithUsersSeatsAsync(true, 1, object : ResultCallback<EventsWithUsersSeatsResponse> {

            override fun onSuccess(code: Int, obj: EventsWithUsersSeatsResponse) {
                val eventsWithUsersSeats = obj.eventsWithUsersSeats.firstOrNull()
                // The caller gets both the old and new seats, so it can tell whether the header
                // changed.
                val prevEventData = eventData.seats
                eventData.seats = eventsWithUsersSeats
                callback(prevEventData, eventsWithUsersSeats)
            }

            override fun onFailure(error: ZensaDexError) {
                // On failure eventData keeps its current seats and the caller gets (null, null).
                callback(null, null)
            }
        })
    }

    fun refreshFeed() {
        // Fetches only the newest feed item and publishes it to firstFeedItem; on failure
        // firstFeedItem keeps its previous value.
        ZensaDexApi.instance.getFeedAsync(null, null, 1, object : ResultCallback<Feed> {
            override fun onSuccess(code: Int, obj: Feed) {
                val feedItem = obj.feedItems.firstOrNull()
                // An empty feed sets firstFeedItem to null.
                firstFeedItem.value = feedItem
            }

            override fun onFailure(error: ZensaDexError) {
            }

        })
    }

    /**
     * With an empty loadBefore nothing is ever prepended; newer items reach the UI only through
     * refreshFeed.
     */
    override fun loadBefore(
        params: LoadParams<FeedItemKey>,
        callback: LoadCallback<FeedItemModel>
    ) {

    }
}
