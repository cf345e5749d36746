/*
 * Builds a new FeedDataSource each time paging requests one, for example after invalidation, and
 * posts it so observers reach the current source's state LiveData and its retry.
 */
package com.zensadex.consumer.ui

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.zensadex.consumer.model.FeedItemKey
import java.util.concurrent.Executor

/**
 * DataSource factory for [FeedDataSource].
 */
class SeatDataSourceFactory(private val networkExecutor: Executor) : DataSource.Factory<FeedItemKey, FeedItemModel>() {

    val sourceLiveData = MutableLiveData<FeedDataSource>()

    override fun create(): DataSource<FeedItemKey, FeedItemModel> {
        val source = FeedDataSource(networkExecutor)
        sourceLiveData.postValue(source)
        return source
    }
}
