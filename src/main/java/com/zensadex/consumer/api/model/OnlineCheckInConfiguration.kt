/*
 * Holds the check-in start time and two URLs, all required and non-null. Moshi has no built-in
 * Date adapter, so start_time needs one supplied.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Date

@JsonClass(generateAdapter = true)
data class OnlineCheckInConfiguration(@Json(name = "start_time") val startTime: Date,
                                      @Json(name = "checkin_url") val checkinUrl: String,
                                      @Json(name = "availability_url") val availabilityUrl: String) : Serializable
