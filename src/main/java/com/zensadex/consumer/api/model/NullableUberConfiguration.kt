/*
 * Mirrors UberConfiguration with every field nullable, so a payload with some keys missing still
 * parses, and converts to UberConfiguration when it is complete.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class NullableUberConfiguration(@Json(name = "formatted_value") val formattedValue: String?,
                                     @Json(name = "formatted_value_one_way") val formattedValueOneWay: String?,
                                     @Json(name = "latitude") val latitude: Double?,
                                     @Json(name = "longitude") val longitude: Double?,
                                     @Json(name = "map_v2") val map: MapInfoV2?) :
        ZensaDexNullable<UberConfiguration>(),
        Serializable {
    /**
     * latitude and longitude are force-unwrapped. A partly filled object with either one null
     * throws NullPointerException, even though isZensaDexNull returns false for it.
     */
    override fun toNonNullableObject(): UberConfiguration {
        // The two strings and map pass through unchanged and may still be null.
        return UberConfiguration(
                formattedValue,
                formattedValueOneWay,
                latitude!!,
                longitude!!,
                map)
    }

    /**
     * True only when all five fields are null, as after parsing {}. A single set value, for
     * example just map, makes it false.
     */
    override val isZensaDexNull: Boolean
        get() = formattedValue == null &&
                formattedValueOneWay == null &&
                latitude == null &&
                longitude == null &&
                map == null
}
