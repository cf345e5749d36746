/*
 * One error message text, optionally tied to the attribute it concerns.
 */
package com.zensadex.consumer.api.model

import java.io.Serializable

data class ZensaDexErrorMessage(
    val message: String,
    val attribute: String? = null
) : Serializable
