package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.UserSeat
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Generic model representing users seats response.
 */
@JsonClass(generateAdapter = true)
class UsersSeatsResponse : Serializable {
    /** The User's seats.   */
    @Json(name = "seats")
    var userSeats: List<UserSeat>? = null
}
