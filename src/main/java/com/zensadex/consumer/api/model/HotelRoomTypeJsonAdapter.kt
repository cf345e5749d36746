/*
 * Reads and writes HotelRoomType as a JSON object with four required keys, reusing one string
 * adapter for the three text fields and a list adapter for images. fromJson gathers values into
 * nullable locals while scanning keys, so key order in the input does not matter, then rejects any
 * key that never appeared. toJson writes the same four keys back in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HotelRoomTypeJsonAdapter(moshi: Moshi) : JsonAdapter<HotelRoomType>() {
    /**
     * Position in this list is the index matched in fromJson; "images" is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "hotel_name",
            "description", "images")

    /**
     * This one adapter is also used for hotel_name and description, despite being requested with
     * "name".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val listOfPackageImageAdapter: JsonAdapter<List<PackageImage>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, PackageImage::class.java),
                    emptySet(), "images")

    override fun fromJson(reader: JsonReader): HotelRoomType {
        var name: String? = null
        var hotelName: String? = null
        var description: String? = null
        var images: List<PackageImage>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of these keys throws at once, before the rest of
                // the object is read.
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> hotelName = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'hotelName' was null at ${reader.path}")
                2 -> description = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
                3 -> images = listOfPackageImageAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'images' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"name":"A","hotel_name":"B","description":"C"} the first three checks pass and the
        // images check throws.
        if (name == null) throw JsonDataException("Required property 'name' missing at ${reader.path}")
        if (hotelName == null) throw JsonDataException(
                "Required property 'hotelName' missing at ${reader.path}")
        if (description == null) throw JsonDataException(
                "Required property 'description' missing at ${reader.path}")
        if (images == null) throw JsonDataException("Required property 'images' missing at ${reader.path}")
        return HotelRoomType(name, hotelName, description, images)
    }

    override fun toJson(writer: JsonWriter, value: HotelRoomType?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("hotel_name")
        stringAdapter.toJson(writer, value.hotelName)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("images")
        listOfPackageImageAdapter.toJson(writer, value.images)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HotelRoomType)"
}
