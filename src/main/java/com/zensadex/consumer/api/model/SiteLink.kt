/*
 * Holds a titled link and a flag for showing it on mobile app tickets; all three JSON fields are
 * required.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SiteLink(
    @Json(name = "title") val title: String,
    @Json(name = "link") val link: String,
    @Json(name = "show_on_mobile_app_tickets") val showOnMobileAppTickets: Boolean

) : Serializable
