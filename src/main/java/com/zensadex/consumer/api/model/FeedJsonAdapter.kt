/*
 * Reads and writes Feed as a JSON object whose one known key, "feed_items", holds an array of
 * items. Each element is converted by the FeedItem adapter that Moshi resolves for List<FeedItem>.
 * fromJson skips any other key and keeps the last value if "feed_items" repeats. It throws
 * JsonDataException when that value is null or missing, while an empty array gives a feed with no
 * items. A JsonDataException raised by any single item propagates and fails the whole feed.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FeedJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Feed>() {
    private val options: JsonReader.Options = JsonReader.Options.of("feed_items")

    private val listOfFeedItemAdapter: JsonAdapter<List<FeedItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            FeedItem::class.java), emptySet(), "feedItems")

    override fun toString(): String = "GeneratedJsonAdapter(Feed)"

    override fun fromJson(reader: JsonReader): Feed? {
        var feedItems: List<FeedItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> feedItems = listOfFeedItemAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'feedItems' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Feed(
                feedItems = feedItems ?: throw JsonDataException(
                "Required property 'feedItems' missing at ${reader.path}")
        )
    }

    /**
     * A null Feed throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Feed?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("feed_items")
        listOfFeedItemAdapter.toJson(writer, value.feedItems)
        writer.endObject()
    }
}
