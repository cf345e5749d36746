/*
 * Maps Lounge to and from a JSON object with Moshi. fromJson walks the keys once and matches each
 * against options by index. Strings go through one shared adapter and tier_ids through a list
 * adapter, and the Lounge is built only after the whole object is read. toJson writes the five
 * keys in a fixed order with the same adapters.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
class LoungeJsonAdapter(moshi: Moshi) : JsonAdapter<Lounge>() {
    /**
     * Key order here fixes the indexes selectName returns in fromJson; reordering it without
     * changing the when branches misroutes values.
     */
    private val options = JsonReader.Options.of(
        "name", 
        "description", 
        "short_description", 
        "lounge_image_url", 
        "tier_ids"
    )
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    /**
     * Reads tier_ids as a List of boxed Integer, since a generic list cannot hold primitive ints.
     */
    private val listOfIntAdapter = moshi.adapter<List<Int>>(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "tierIds"
    )

    override fun fromJson(reader: JsonReader): Lounge {
        var name: String? = null
        var description: String? = null
        var shortDescription: String? = null
        var loungeImageUrl: String? = null
        var tierIds: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is simply reassigned, so the last value wins.
            when (reader.selectName(options)) {
                // A JSON null for a required field fails at once with the current path, rather
                // than waiting for the missing-property check below.
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> description = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
                2 -> shortDescription = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'shortDescription' was null at ${reader.path}")
                3 -> loungeImageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'loungeImageUrl' was null at ${reader.path}")
                4 -> tierIds = listOfIntAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tierIds' was null at ${reader.path}")
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its value must be skipped before the next key is read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any of the five keys absent from the object fails here, after the whole object has been
        // consumed.
        return Lounge(
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            description = description ?: throw JsonDataException("Required property 'description' missing at ${reader.path}"),
            shortDescription = shortDescription ?: throw JsonDataException("Required property 'shortDescription' missing at ${reader.path}"),
            loungeImageUrl = loungeImageUrl ?: throw JsonDataException("Required property 'loungeImageUrl' missing at ${reader.path}"),
            tierIds = tierIds ?: throw JsonDataException("Required property 'tierIds' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Lounge?) {
        if (value == null) {
            // A null Lounge is rejected; callers needing null output wrap this adapter with
            // nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("short_description")
        stringAdapter.toJson(writer, value.shortDescription)
        writer.name("lounge_image_url")
        stringAdapter.toJson(writer, value.loungeImageUrl)
        writer.name("tier_ids")
        listOfIntAdapter.toJson(writer, value.tierIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Lounge)"
}
