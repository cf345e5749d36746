/*
 * Holds the list under the "event_discovery" JSON key; it defaults to empty, so a response lacking
 * that key still yields a list.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.EventDiscoveryItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class EventDiscoveryItemsResponse : Serializable {
    @Json(name = "event_discovery")
    var eventDiscoveryItems: List<EventDiscoveryItem> = listOf()
}
