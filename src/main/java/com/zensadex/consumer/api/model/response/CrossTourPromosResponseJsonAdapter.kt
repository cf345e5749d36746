/*
 * Converts CrossTourPromosResponse to and from a JSON object with one optional tour_promos array.
 * fromJson builds the list through a List<TourPromo> adapter and assigns it only if the key
 * appeared. toJson writes the list through the same adapter, and a null list is passed to it as
 * null.
 */
package com.zensadex.consumer.api.model.response

import com.zensadex.consumer.api.model.TourPromo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("DEPRECATION")
class CrossTourPromosResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CrossTourPromosResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tour_promos")
    /**
     * The parameterized List<TourPromo> type lets Moshi find an adapter that decodes each array
     * element as a TourPromo.
     */
    private val nullableListOfTourPromoAdapter: JsonAdapter<List<TourPromo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, TourPromo::class.java), emptySet<Annotation>(), "tourPromos")
    override fun fromJson(reader: JsonReader): CrossTourPromosResponse {
        // set tells an absent key apart from an explicit null; only a present key overwrites the
        // default list value.
        var set = false
        var value: List<TourPromo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Other keys return -1 and are skipped with their values.
            when (reader.selectName(options)) {
                0 -> {
                    value = nullableListOfTourPromoAdapter.fromJson(reader)
                    set = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = CrossTourPromosResponse()
        result.tourPromos = if (set) value else result.tourPromos
        return result
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(")
        append("CrossTourPromosResponse")
        append(')')
    }

    override fun toJson(writer: JsonWriter, response: CrossTourPromosResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tour_promos")
        // With a null list, whether tour_promos is written as null or omitted depends on the
        // writer's serializeNulls setting.
        nullableListOfTourPromoAdapter.toJson(writer, response.tourPromos)
        writer.endObject()
    }
}
