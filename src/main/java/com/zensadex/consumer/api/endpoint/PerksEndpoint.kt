/*
 * Retrofit interface for an event's perks. Entrance, lounge, Uber configuration, transportation
 * options and custom perks are looked up by the event's public id. The parking pass and Uber code
 * are looked up by numeric ids. Every call returns the ZensaDexResponse envelope. Entrance, lounge
 * and Uber configuration use Nullable wrapper types together with empty_data_instead_of_404=true,
 * so a missing item arrives as empty data instead of an HTTP 404. The last method reads the result
 * of a parking reservation request by its uuid.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.NullableEntrance
import com.zensadex.consumer.api.model.NullableLounge
import com.zensadex.consumer.api.model.NullableUberConfiguration
import com.zensadex.consumer.api.model.ParkingPass
import com.zensadex.consumer.api.model.TransportationOptions
import com.zensadex.consumer.api.model.UberCode
import com.zensadex.consumer.api.model.response.AsyncReserveParkingPassResponse
import com.zensadex.consumer.api.model.response.CustomPerksResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface PerksEndpoint {

    /**
     * Because the server is asked for empty data instead of a 404, NullableEntrance can hold the
     * case where there is no entrance.
     */
    @GET("/consumer_mobile_api/events/{publicEventId}/zensadex_entrance?empty_data_instead_of_404=true")
    fun getEntrance(@Path("publicEventId") publicEventPublicId: String): Call<ZensaDexResponse<NullableEntrance>>

    /**
     * Of the routes in this interface, only this one also sends cacheable=true.
     */
    @GET("/consumer_mobile_api/events/{publicEventId}/lounge?empty_data_instead_of_404=true&cacheable=true")
    fun getLounge(@Path("publicEventId") publicEventPublicId: String): Call<ZensaDexResponse<NullableLounge>>

    /**
     * This takes the numeric reservation id, not the event's public id.
     */
    @GET("/consumer_mobile_api/parking_passes/{id}")
    fun getParkingPass(@Path("id") parkingPassReservationId: Long): Call<ZensaDexResponse<ParkingPass>>

    @GET("/consumer_mobile_api/events/{publicEventId}/transportation_options")
    fun getTransportationOptions(@Path("publicEventId") publicEventPublicId: String): Call<ZensaDexResponse<TransportationOptions>>

    @GET("/consumer_mobile_api/events/{publicEventId}/uber_configuration?empty_data_instead_of_404=true")
    fun getUberConfiguration(@Path("publicEventId") publicEventPublicId: String): Call<ZensaDexResponse<NullableUberConfiguration>>

    /**
     * Reads from the same seat route that TransportationEndpoint posts to when reserving a code
     * and patches when marking a code as applied.
     */
    @GET("/consumer_mobile_api/seat/{seatId}/uber_code_reservations")
    fun getUberCodeForSeat(@Path("seatId") seatId: Long): Call<ZensaDexResponse<UberCode>>

    @GET("/consumer_mobile_api/events/{publicEventId}/custom_perks")
    fun getCustomPerks(@Path("publicEventId") publicEventPublicId: String): Call<ZensaDexResponse<CustomPerksResponse>>

    /**
     * Uses the same async_requests route as AsyncRequestsEndpoint but without two_oh_two, and
     * decodes the payload as a parking reservation result.
     */
    @GET("/consumer_mobile_api/async_requests/{id}")
    fun getAsyncReserveParkingPassResponse(@Path("id") asyncRequestUuid: String): Call<ZensaDexResponse<AsyncReserveParkingPassResponse>>

}
