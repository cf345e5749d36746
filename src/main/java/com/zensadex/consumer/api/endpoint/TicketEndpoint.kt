/*
 * Retrofit interface that creates and deletes pending ticket transfers under an event's public
 * identifier. Responses come in the ZensaDexResponse envelope.
 */
package com.zensadex.consumer.api.endpoint

import com.zensadex.consumer.api.model.response.CreatePendingTicketTransferResponse
import com.zensadex.consumer.api.model.response.ZensaDexResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface TicketEndpoint {

    /**
     * Form-encoded: Retrofit writes one seat_ids field per array element, so [3, 7] becomes
     * seat_ids=3&seat_ids=7, sent alongside receiver_email.
     */
    @FormUrlEncoded
    @POST("/consumer_mobile_api/events/{eventPublicIdentifier}/pending_ticket_transfers")
    fun createPendingTransfer(
            @Path("eventPublicIdentifier") publicEventIdentifier: String,
            @Field("seat_ids") seatIds: Array<Long>,
            @Field("receiver_email") receiverEmail: String
    ): Call<ZensaDexResponse<CreatePendingTicketTransferResponse>>

    /**
     * The transfer id is passed as a String path segment, and the payload type is Any, so the
     * returned data is not mapped to a model.
     */
    @DELETE("/consumer_mobile_api/events/{eventPublicIdentifier}/pending_ticket_transfers/{pendingTransferId}")
    fun destroyPendingTransfer(
            @Path("eventPublicIdentifier") publicEventIdentifier: String,
            @Path("pendingTransferId") pendingTransferId: String
    ): Call<ZensaDexResponse<Any>>
}
