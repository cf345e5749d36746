/*
 * Holds an incident's description, a free-form details map and a level, with Gson names matching
 * the properties.
 */
package com.zensadex.consumer.api.model.request

import com.google.gson.annotations.SerializedName

data class Incident(
    @SerializedName("description") val description: String,
    @SerializedName("details") val details: Map<String, Any>,
    @SerializedName("level") val level: String
)
