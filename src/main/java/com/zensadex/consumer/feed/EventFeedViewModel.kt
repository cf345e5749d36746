package com.zensadex.consumer.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.model.FeedItemQueryResult
import com.zensadex.consumer.model.NetworkState
import com.zensadex.consumer.ui.FeedItemModel
import com.zensadex.consumer.ui.SeatDataSourceFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Use to query events for feed
 */
class EventFeedViewModel : ViewModel() {
  /**
   * One pool of five threads serves both the data source factory and the paging fetch executor, so
   * network loads and page fetches share it.
   */
  private val networkExecutor: ExecutorService = Executors.newFixedThreadPool(5)

  /**
   * holds the current query result
   */
  private val repoResult: MutableLiveData<FeedItemQueryResult>

  /**
   * Use pagedList.observe to build a list and data flow
   */
  val pagedList: LiveData<PagedList<FeedItemModel>>

  /**
   * used to know if the network is loading an event
   */
  val networkState: LiveData<NetworkState>

  /**
   * initial state of the page load
   */
  val refreshState: LiveData<NetworkState>

  /**
   * first feed item
   */
  val firstFeedItem: LiveData<FeedItem>


  init {
    val sourceFactory = SeatDataSourceFactory(networkExecutor)

    // The first load asks for 20 items, and each later page brings 10.
    val livePagedList: LiveData<PagedList<FeedItemModel>> =
      LivePagedListBuilder(
        sourceFactory,
        PagedList.Config.Builder()
          .setInitialLoadSizeHint(20)
          .setPageSize(10)
          .build()
      )
      .setFetchExecutor(networkExecutor)
      .build()

    // switchMap follows whichever source sourceLiveData holds last, so these states keep tracking
    // after it emits a new source.
    val sourceNetworkState: LiveData<NetworkState> =
      Transformations.switchMap(sourceFactory.sourceLiveData, {
        it.networkState
      })

    val sourceRefreshState: LiveData<NetworkState> =
      Transformations.switchMap(sourceFactory.sourceLiveData) {
        it.initialState
      }

    val sourceFirstFeedItem: LiveData<FeedItem> =
      Transformations.switchMap(sourceFactory.sourceLiveData) {
        it.firstFeedItem
      }

    repoResult = MutableLiveData()

    pagedList = Transformations.switchMap(repoResult) { it.pagedList }

    networkState = Transformations.switchMap(repoResult) { it.networkState }

    refreshState = Transformations.switchMap(repoResult, {
      it.refreshState
    })

    firstFeedItem = Transformations.switchMap(repoResult) {
      it.firstFeedItem
    }

    // setValue must run on the main thread, so this view model must be built there. The lambdas
    // read sourceLiveData when called and do nothing while it holds no source.
    repoResult.value = FeedItemQueryResult(
      livePagedList, sourceNetworkState, sourceRefreshState, sourceFirstFeedItem,
      { sourceFactory.sourceLiveData.value?.retry() },
      { sourceFactory.sourceLiveData.value?.invalidate() },
      { callback -> sourceFactory.sourceLiveData.value?.refreshEventData(callback) },
      { sourceFactory.sourceLiveData.value?.refreshFeed() }
    )
  }

  /**
   * The pool's threads end with the view model.
   */
  override fun onCleared() {
    networkExecutor.shutdown()
  }

  /**
   * Call if the network fails
   */
  fun retry() {
    repoResult.value?.retry?.invoke()
  }

  /**
   * Call to kick off feed loading
   */
  fun refresh() {
    repoResult.value?.refresh?.invoke()
  }

  /**
   * Call to load the first feed item
   */
  fun loadFirstFeedItem() {
    repoResult.value?.loadFirstFeedItem?.invoke()
  }

  /**
   * Call to refresh the items
   */
  fun loadNextEventFromServer(callback: (EventWithUsersSeats?, EventWithUsersSeats?) -> Unit) {
    repoResult.value?.loadNextEventFromServer?.invoke(callback)
  }
}
