/*
 * Converts FeedItem to and from a JSON object with Moshi, passing each field to an adapter that
 * the supplied Moshi resolves once in the constructor. Reading walks the object's keys in one pass
 * and matches each against options by index. Each value goes into a local variable, and FeedItem
 * is built at the end. Required fields throw JsonDataException when they are explicitly null
 * inside the loop, or when they are absent once the loop ends. Writing emits all sixteen keys in a
 * fixed order, sending each value through the same adapter that reads it.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

class FeedItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FeedItem>() {
    /**
     * The position of each name here is the number matched in fromJson's when, so 0 is "id" and 15
     * is "image_height"; inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "item_type",
            "icon_url", "when", "body", "header", "event_context", "action", "action_text",
            "event_summary", "order_summary", "seat_summary", "buttons", "image_url",
            "image_width", "image_height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val feedItemTypeAdapter: JsonAdapter<FeedItemType> =
            moshi.adapter(FeedItemType::class.java, emptySet(), "itemType")

    /**
     * This requests the same String type as nullableStringAdapter, so the only difference is the
     * Kotlin type; iconUrl's non-null rule is kept by the throw at its call site.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "iconUrl")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
            "whenDateTime")

    /**
     * Shared by body, header, eventContext, actionText and imageUrl, so for each of them a JSON
     * null and an absent key both give null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "body")

    private val nullableFeedItemActionAdapter: JsonAdapter<FeedItemAction?> =
            moshi.adapter(FeedItemAction::class.java, emptySet(), "action")

    private val nullableEventSummaryAdapter: JsonAdapter<EventSummary?> =
            moshi.adapter(EventSummary::class.java, emptySet(), "eventSummary")

    private val nullableOrderSummaryAdapter: JsonAdapter<OrderSummary?> =
            moshi.adapter(OrderSummary::class.java, emptySet(), "orderSummary")

    private val nullableSeatSummaryAdapter: JsonAdapter<SeatSummary?> =
            moshi.adapter(SeatSummary::class.java, emptySet(), "seatSummary")

    /**
     * The parameterized List type lets Moshi find the element adapter for FeedItemButton.
     */
    private val listOfFeedItemButtonAdapter: JsonAdapter<List<FeedItemButton>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            FeedItemButton::class.java), emptySet(), "feedItemButtons")

    /**
     * javaObjectType asks for the boxed Integer adapter, which accepts JSON null, whereas the
     * primitive int adapter would reject it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "imageWidth")

    override fun toString(): String = "GeneratedJsonAdapter(FeedItem)"

    /**
     * A key that appears twice overwrites its local, so the last value wins; for example {"id": 1,
     * "id": 2} yields id 2.
     */
    override fun fromJson(reader: JsonReader): FeedItem? {
        var id: Long? = null
        var itemType: FeedItemType? = null
        var iconUrl: String? = null
        var whenDateTime: Date? = null
        var body: String? = null
        var header: String? = null
        var eventContext: String? = null
        var action: FeedItemAction? = null
        // action is null both when the key is absent and when it is explicitly null, so this flag
        // is the only record that the key was seen.
        var actionSet = false
        var actionText: String? = null
        var eventSummary: EventSummary? = null
        var orderSummary: OrderSummary? = null
        var seatSummary: SeatSummary? = null
        var feedItemButtons: List<FeedItemButton>? = null
        var imageUrl: String? = null
        var imageWidth: Int? = null
        var imageHeight: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index in options, or -1 when the name matches none
            // of them.
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}")
                1 -> itemType = feedItemTypeAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'itemType' was null at ${reader.path}")
                2 -> iconUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'iconUrl' was null at ${reader.path}")
                3 -> whenDateTime = dateAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'whenDateTime' was null at ${reader.path}")
                4 -> body = nullableStringAdapter.fromJson(reader)
                5 -> header = nullableStringAdapter.fromJson(reader)
                6 -> eventContext = nullableStringAdapter.fromJson(reader)
                7 -> {
                    action = nullableFeedItemActionAdapter.fromJson(reader)
                    actionSet = true
                }
                8 -> actionText = nullableStringAdapter.fromJson(reader)
                9 -> eventSummary = nullableEventSummaryAdapter.fromJson(reader)
                10 -> orderSummary = nullableOrderSummaryAdapter.fromJson(reader)
                11 -> seatSummary = nullableSeatSummaryAdapter.fromJson(reader)
                // An empty array is accepted and gives an item with no buttons; only null or a
                // missing key fails.
                12 -> feedItemButtons = listOfFeedItemButtonAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                        "Non-null value 'feedItemButtons' was null at ${reader.path}")
                13 -> imageUrl = nullableStringAdapter.fromJson(reader)
                14 -> imageWidth = nullableIntAdapter.fromJson(reader)
                15 -> imageHeight = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // On -1 the name has not been consumed yet, so both the name and its value
                    // must be skipped; skipping only one would leave the reader positioned wrongly
                    // for the next hasNext.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required values are checked in argument order, so if both id and itemType are missing,
        // the exception names id.
        var result = FeedItem(
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                itemType = itemType ?: throw JsonDataException(
                "Required property 'itemType' missing at ${reader.path}"),
                iconUrl = iconUrl ?: throw JsonDataException(
                "Required property 'iconUrl' missing at ${reader.path}"),
                whenDateTime = whenDateTime ?: throw JsonDataException(
                "Required property 'whenDateTime' missing at ${reader.path}"),
                body = body,
                header = header,
                eventContext = eventContext,
                actionText = actionText,
                eventSummary = eventSummary,
                orderSummary = orderSummary,
                seatSummary = seatSummary,
                feedItemButtons = feedItemButtons ?: throw JsonDataException(
                "Required property 'feedItemButtons' missing at ${reader.path}"),
                imageUrl = imageUrl,
                imageWidth = imageWidth,
                imageHeight = imageHeight
        )
        // Keep the constructor's default action unless the JSON contained one.
        result = result.copy(
                action = if (actionSet) action else result.action)
        return result
    }

    /**
     * A null FeedItem throws instead of writing JSON null; nullable fields are still passed to
     * their nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value: FeedItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("item_type")
        feedItemTypeAdapter.toJson(writer, value.itemType)
        writer.name("icon_url")
        stringAdapter.toJson(writer, value.iconUrl)
        writer.name("when")
        dateAdapter.toJson(writer, value.whenDateTime)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value.body)
        writer.name("header")
        nullableStringAdapter.toJson(writer, value.header)
        writer.name("event_context")
        nullableStringAdapter.toJson(writer, value.eventContext)
        writer.name("action")
        nullableFeedItemActionAdapter.toJson(writer, value.action)
        writer.name("action_text")
        nullableStringAdapter.toJson(writer, value.actionText)
        writer.name("event_summary")
        nullableEventSummaryAdapter.toJson(writer, value.eventSummary)
        writer.name("order_summary")
        nullableOrderSummaryAdapter.toJson(writer, value.orderSummary)
        writer.name("seat_summary")
        nullableSeatSummaryAdapter.toJson(writer, value.seatSummary)
        writer.name("buttons")
        listOfFeedItemButtonAdapter.toJson(writer, value.feedItemButtons)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("image_width")
        nullableIntAdapter.toJson(writer, value.imageWidth)
        writer.name("image_height")
        nullableIntAdapter.toJson(writer, value.imageHeight)
        writer.endObject()
    }
}
