/*
 * Retrofit interface that pages through feed items and fetches cross-tour promos, both inside the
 * ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.Feed
import com.zensadex.consumer.api.model.response.CrossTourPromosResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import java.util.Date

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FeedEndpoint {

    /**
     * The last-seen id and timestamp go out as query values; Retrofit drops any null argument and
     * turns the Date into text with the Retrofit instance's string converter.
     */
    @GET("/consumer_mobile_api/feed_items")
    fun getFeed(
            @Query("last_id_seen") lastIdSeen: Long?,
            @Query("last_timestamp_seen") lastTimestampSeen: Date?,
            @Query("limit") limit: Int?
    ): Call<ZensaDexResponse<Feed>>

    @GET("/consumer_mobile_api/cross_tour_promos")
    fun getTourPromos(): Call<ZensaDexResponse<CrossTourPromosResponse>>
}
