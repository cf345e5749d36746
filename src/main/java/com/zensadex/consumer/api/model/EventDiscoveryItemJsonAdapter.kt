/*
 * Converts between JSON objects with the keys title, sub_title, image_url and link and
 * EventDiscoveryItem instances, using one String adapter for all four values. fromJson collects
 * each key into a local and skips unknown keys. It builds the item only after the object is
 * closed, so a missing or null key raises JsonDataException. toJson writes the same four keys back
 * in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EventDiscoveryItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventDiscoveryItem>() {

    /**
     * The position of each name is the index that selectName returns and that fromJson's when
     * branches on, so 0 is title and 3 is link; reordering these names without the branches would
     * put values in the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "title",
        "sub_title",
        "image_url",
        "link"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): EventDiscoveryItem {
        var title: String? = null
        var subtitle: String? = null
        var imageUrl: String? = null
        var link: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so {"title":"a","title":"b"} gives
            // title "b"; a JSON null for any key throws at once rather than at the
            // missing-property check.
            when (reader.selectName(options)) {
                0 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                1 -> subtitle = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'subtitle' was null at ${reader.path}")
                2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
                3 -> link = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'link' was null at ${reader.path}")
                -1 -> {
                    // On -1 the unmatched name has not been consumed, so both the name and its
                    // whole value, even a nested object, are skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return EventDiscoveryItem(
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
            subtitle = subtitle ?: throw JsonDataException("Required property 'subtitle' missing at ${reader.path}"),
            imageUrl = imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}"),
            link = link ?: throw JsonDataException("Required property 'link' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, item: EventDiscoveryItem?) {
        if (item == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, item.title)
        writer.name("sub_title")
        stringAdapter.toJson(writer, item.subtitle)
        writer.name("image_url")
        stringAdapter.toJson(writer, item.imageUrl)
        writer.name("link")
        stringAdapter.toJson(writer, item.link)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(EventDiscoveryItem)"
}
