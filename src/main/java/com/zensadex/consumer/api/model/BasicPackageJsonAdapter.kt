/*
 * Converts BasicPackage to and from JSON. fromJson reads each key once it is matched in options.
 * name and description go through a non-null string adapter, images through a list adapter for
 * PackageImage, and the map URL through a nullable string adapter. The two required strings are
 * checked again after endObject, in case they were absent. toJson writes all four keys every time,
 * so a null images or map URL comes out as an explicit JSON null rather than being left out.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BasicPackageJsonAdapter(moshi: Moshi) : JsonAdapter<BasicPackage>() {
    /**
     * Indices 0 to 3 must stay aligned with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description",
            "images", "seat_locations_map_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    /**
     * This adapter is built for List<PackageImage> through Types, so each element is read by the
     * adapter that moshi returns for PackageImage.
     */
    private val nullableListOfPackageImageAdapter: JsonAdapter<List<PackageImage>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PackageImage::class.java),
                    emptySet(), "images")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "seatLocationsMapUrl")

    override fun fromJson(reader: JsonReader): BasicPackage {
        var name: String? = null
        var description: String? = null
        var images: List<PackageImage>? = null
        var seatLocationsMapUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key repeats, the loop keeps the last value read. For example, two "name"
                // keys give the second one.
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> description = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
                // Optional: an absent key and a JSON null both leave these two null.
                2 -> images = nullableListOfPackageImageAdapter.fromJson(reader)
                3 -> seatLocationsMapUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments are checked left to right. A missing description is reported only once name
        // passes, so {} reports name first.
        return BasicPackage(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                description = description ?: throw JsonDataException(
                        "Required property 'description' missing at ${reader.path}"),
                images = images,
                seatLocationsMapUrl = seatLocationsMapUrl
        )
    }

    override fun toJson(writer: JsonWriter, value: BasicPackage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        // This key is written even when the value is null. Reading that output back gives null for
        // images, the same as an absent key would.
        writer.name("images")
        nullableListOfPackageImageAdapter.toJson(writer, value.images)
        writer.name("seat_locations_map_url")
        nullableStringAdapter.toJson(writer, value.seatLocationsMapUrl)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BasicPackage)"
}
