/*
 * Retrofit interface that loads one event by its public id and lists the current user's events
 * with their seats, both in the ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.response.EventsWithUsersSeatsResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface EventWithUsersSeatsEndpoint {

    /**
     * The include_unpublished flag is fixed in the path, so every event lookup sends it.
     */
    @GET("/consumer_mobile_api/events/{publicId}?include_unpublished=true")
    fun getEvent(@Path("publicId") publicId: String): Call<ZensaDexResponse<Event>>

    /**
     * Retrofit leaves out a null limit; the parameter groupBySeat is sent as
     * secondary_group_by_order.
     */
    @GET("/consumer_mobile_api/current_user_events")
    fun getEventsWithUsersSeats(
            @Query("upcoming") upcoming: Boolean,
            @Query("limit") limit: Int?,
            @Query("secondary_group_by_order") groupBySeat: Boolean
    ): Call<ZensaDexResponse<EventsWithUsersSeatsResponse>>
}
