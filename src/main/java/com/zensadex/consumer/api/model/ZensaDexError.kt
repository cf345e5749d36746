/*
 * Bundles optional HTTP status, error messages and cause; firstMessage is empty when messages is
 * empty.
 */
package com.zensadex.consumer.api.model

import java.io.Serializable

data class ZensaDexError(
    val httpResponseCode: Int?,
    val messages: List<ZensaDexErrorMessage>,
    val cause: Throwable?
) : Serializable {
    val firstMessage : String = if (messages.isNotEmpty())
        messages.first().message
    else
        ""
}
