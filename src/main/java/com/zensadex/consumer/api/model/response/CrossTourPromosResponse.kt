/*
 * Holds an optional list of TourPromo values read from tour_promos, which stays null until
 * deserialization assigns it.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.TourPromo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CrossTourPromosResponse {

    @Json(name = "tour_promos")
    var tourPromos: List<TourPromo>? = null
}
