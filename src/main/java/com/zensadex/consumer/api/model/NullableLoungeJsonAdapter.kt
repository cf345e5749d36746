/*
 * Reads and writes NullableLounge as a JSON object with five optional keys, each of which may be
 * absent or null. The options table and the when branches in fromJson share one index order, so
 * the 0 to 4 that selectName returns picks the field. toJson writes the same key names back, so
 * its output reads in again. The four string fields share one String adapter, and tier_ids has its
 * own List<Int> adapter.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.NullPointerException

class NullableLoungeJsonAdapter(moshi: Moshi) : JsonAdapter<NullableLounge>() {
    /**
     * This order is the index that selectName returns, so moving a name without moving its when
     * branch puts values into the wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "name",
            "description",
            "short_description",
            "lounge_image_url",
            "tier_ids")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * javaObjectType gives java.lang.Integer, because a List's elements are boxed and a primitive
     * int type can't be its type argument.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter<List<Int>?>(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "tierIds")

    @Suppress("ComplexMethod")
    override fun fromJson(reader: JsonReader): NullableLounge? {
        var name: String? = null
        var description: String? = null
        var shortDescription: String? = null
        var loungeImageUrl: String? = null
        var tierIds: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Every field starts null and stays null if its key is missing, and a repeated key
            // keeps its last value. For {"name":"A","x":1,"tier_ids":[1,2]}, x is skipped and the
            // result has name A, tierIds [1,2] and the rest null.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> description = nullableStringAdapter.fromJson(reader)
                2 -> shortDescription = nullableStringAdapter.fromJson(reader)
                3 -> loungeImageUrl = nullableStringAdapter.fromJson(reader)
                4 -> tierIds = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NullableLounge(
                name = name,
                description = description,
                shortDescription = shortDescription,
                loungeImageUrl = loungeImageUrl,
                tierIds = tierIds)
    }

    override fun toJson(writer: JsonWriter, lounge: NullableLounge?) {
        if (lounge == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, lounge.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, lounge.description)
        writer.name("short_description")
        nullableStringAdapter.toJson(writer, lounge.shortDescription)
        writer.name("lounge_image_url")
        nullableStringAdapter.toJson(writer, lounge.loungeImageUrl)
        writer.name("tier_ids")
        nullableListOfIntAdapter.toJson(writer, lounge.tierIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NullableLounge)"
}
