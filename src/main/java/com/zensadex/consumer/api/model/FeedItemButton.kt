/*
 * Holds one button of a feed item: buttonType and text must be present, while url may be null, as
 * its JSON adapter enforces.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeedItemButton(@Json(name = "button_type") val buttonType: FeedItemButtonType,
                          @Json(name = "text") val text: String,
                          @Json(name = "url") val url: String?)
