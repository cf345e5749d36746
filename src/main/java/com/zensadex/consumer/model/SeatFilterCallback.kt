/*
 * Turns a full seats response into a single seat for a caller that expects one UserSeat, and
 * passes failures on unchanged.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.api.model.response.UsersSeatsResponse

internal class SeatFilterCallback(
    private val seatId : Long?,
    private val callback: ResultCallback<in UserSeat?>) : ResultCallback<UsersSeatsResponse>{

    override fun onSuccess(responseCode: Int, obj: UsersSeatsResponse) {
        deliverSeat(responseCode, obj)
    }

    override fun onFailure(error: ZensaDexError) {
        callback.onFailure(error)
    }

    fun deliverSeat(responseCode: Int, obj: UsersSeatsResponse) {
        val seats = obj.userSeats
        // With a seatId, this picks the first seat with that id; without one, it picks the first
        // seat. A null list or no match is delivered as a successful null, so seatId 7 with no
        // such seat gives onSuccess(code, null).
        val seat = if (seatId != null) seats?.firstOrNull { it.id == seatId } else seats?.firstOrNull()
        callback.onSuccess(responseCode, seat)
    }
}
