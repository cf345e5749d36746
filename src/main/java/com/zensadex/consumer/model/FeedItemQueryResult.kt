package com.zensadex.consumer.model

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.ui.FeedItemModel

/**
 * Result of a start screen query. The first two properties are lists of [FeedItemModel] events and
 * the network state for retrieving them. [refreshState] is a live data object of this same type to
 * indicate when the first page or last page is refreshing. [firstFeedItem] is the topmost feed item
 * and is subscribed to for updates.
 */
data class FeedItemQueryResult(
    val pagedList: LiveData<PagedList<FeedItemModel>>,
    val networkState: LiveData<NetworkState>,
    val refreshState: LiveData<NetworkState>,
    val firstFeedItem: LiveData<FeedItem>,
    val retry: () -> Unit,
    val refresh: () -> Unit,
    val loadNextEventFromServer: ((EventWithUsersSeats?, EventWithUsersSeats?) -> Unit) -> Unit,
    val loadFirstFeedItem: () -> Unit
)
