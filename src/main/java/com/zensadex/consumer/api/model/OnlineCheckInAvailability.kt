/*
 * Reports, from the required JSON boolean online_checkin_has_started, whether online check-in has
 * begun.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class OnlineCheckInAvailability(@Json(name = "online_checkin_has_started") val hasStarted: Boolean) :
        Serializable
