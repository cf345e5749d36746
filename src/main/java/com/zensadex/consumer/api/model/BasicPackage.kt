package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * The package a seat belongs to. description is HTML. images and seatLocationsMapUrl may be null
 * or absent; name and description are required.
 */
@JsonClass(generateAdapter = true)
data class BasicPackage(
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String,
    @Json(name = "images") val images: List<PackageImage>?,
    @Json(name = "seat_locations_map_url") val seatLocationsMapUrl: String?
) : Serializable
