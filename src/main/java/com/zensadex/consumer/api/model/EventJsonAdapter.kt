/*
 * Maps event JSON objects to Event and back, translating snake_case keys into the model's
 * properties, some under other names such as timezone to stringifiedTimezone and venue_map_url to
 * venueMapImageUrl. Nested values go through adapters looked up once, in the constructor, from the
 * supplied Moshi instance: ArtistSummary, VenueSummary, OnlineCheckInConfiguration, a List of
 * SiteLink and Date. fromJson reads the sixteen keys into nullable locals and checks the required
 * ones only when it builds the Event. toJson writes every key in one fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

class EventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Event>() {

    /**
     * The position in this list is the number selectName returns and fromJson's when branches on,
     * from 0 for id to 15 for date_name_override; adding or moving a key means renumbering those
     * branches to match.
     */
    private val options = JsonReader.Options.of(
        "id",
        "public_identifier",
        "name",
        "image_url",
        "thumbnail_image_url",
        "venue_map_url",
        "starts_at",
        "starts_at_tba",
        "timezone",
        "past_event",
        "artist_summary",
        "venue_summary",
        "online_checkin_configuration",
        "is_postponed",
        "site_links",
        "date_name_override"
    )

    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "publicIdentifier")
    /**
     * This is the same String lookup as stringAdapter, and only the declared type differs;
     * fromJson keeps its null results for optional keys instead of rejecting them.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "venueMapImageUrl")
    /**
     * Moshi has no built-in Date adapter, so the given Moshi must have one registered. The lookup
     * runs here, so a missing adapter fails when this adapter is constructed, not on the first
     * parse, and the starts_at text format is whatever that registered adapter uses.
     */
    private val dateAdapter = moshi.adapter<Date>(Date::class.java, emptySet(), "startsAt")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "startsAtTba")
    private val artistSummaryAdapter = moshi.adapter<ArtistSummary>(ArtistSummary::class.java, emptySet(), "artistSummary")
    private val venueSummaryAdapter = moshi.adapter<VenueSummary>(VenueSummary::class.java, emptySet(), "venueSummary")
    private val nullableOnlineCheckInConfigurationAdapter = moshi.adapter<OnlineCheckInConfiguration?>(OnlineCheckInConfiguration::class.java, emptySet(), "onlineCheckInConfiguration")
    /**
     * Types.newParameterizedType supplies the generic List<SiteLink> type that List::class.java
     * alone would erase, so each element is decoded with the SiteLink adapter.
     */
    private val listOfSiteLinkAdapter = moshi.adapter<List<SiteLink>>(
        Types.newParameterizedType(List::class.java, SiteLink::class.java),
        emptySet(),
        "siteLinks"
    )

    override fun fromJson(reader: JsonReader): Event {
        // Each local starts as null, so after the loop a null means the key was absent, or for an
        // optional key that it was JSON null; the required-property checks below depend on this.
        var id: Long? = null
        var publicIdentifier: String? = null
        var name: String? = null
        var imageUrl: String? = null
        var thumbnailImageUrl: String? = null
        var venueMapImageUrl: String? = null
        var startsAt: Date? = null
        var startsAtTba: Boolean? = null
        var stringifiedTimezone: String? = null
        var pastEvent: Boolean? = null
        var artistSummary: ArtistSummary? = null
        var venueSummary: VenueSummary? = null
        var onlineCheckInConfiguration: OnlineCheckInConfiguration? = null
        var isPostponed: Boolean? = null
        var siteLinks: List<SiteLink>? = null
        var dateNameOverride: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For a required key, a JSON null throws here with the path of that value, so
                // "id": null fails before the rest of the object is read; a duplicate key keeps
                // the last value.
                0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> publicIdentifier = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'publicIdentifier' was null at ${reader.path}")
                2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                3 -> imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'imageUrl' was null at ${reader.path}")
                4 -> thumbnailImageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'thumbnailImageUrl' was null at ${reader.path}")
                // For an optional key, a JSON null is stored as null, so "venue_map_url": null and
                // a missing key both give a null venueMapImageUrl; the same holds for
                // online_checkin_configuration and date_name_override.
                5 -> venueMapImageUrl = nullableStringAdapter.fromJson(reader)
                6 -> startsAt = dateAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startsAt' was null at ${reader.path}")
                7 -> startsAtTba = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startsAtTba' was null at ${reader.path}")
                8 -> stringifiedTimezone = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'stringifiedTimezone' was null at ${reader.path}")
                9 -> pastEvent = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'pastEvent' was null at ${reader.path}")
                10 -> artistSummary = artistSummaryAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'artistSummary' was null at ${reader.path}")
                11 -> venueSummary = venueSummaryAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'venueSummary' was null at ${reader.path}")
                12 -> onlineCheckInConfiguration = nullableOnlineCheckInConfigurationAdapter.fromJson(reader)
                13 -> isPostponed = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'isPostponed' was null at ${reader.path}")
                14 -> siteLinks = listOfSiteLinkAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'siteLinks' was null at ${reader.path}")
                15 -> dateNameOverride = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName does not consume an unmatched name, so the name and its whole
                    // value, nested objects included, are skipped to keep the reader on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // The closing brace is consumed before the checks, so a caller reading an array of events
        // resumes at the next element; missing-property errors therefore carry the path of the
        // object, not of a field.
        reader.endObject()
        // Required properties are checked in argument order, so when several are absent only the
        // first in this list is reported, for example id before name.
        return Event(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            publicIdentifier = publicIdentifier ?: throw JsonDataException("Required property 'publicIdentifier' missing at ${reader.path}"),
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            imageUrl = imageUrl ?: throw JsonDataException("Required property 'imageUrl' missing at ${reader.path}"),
            thumbnailImageUrl = thumbnailImageUrl ?: throw JsonDataException("Required property 'thumbnailImageUrl' missing at ${reader.path}"),
            venueMapImageUrl = venueMapImageUrl,
            startsAt = startsAt ?: throw JsonDataException("Required property 'startsAt' missing at ${reader.path}"),
            startsAtTba = startsAtTba ?: throw JsonDataException("Required property 'startsAtTba' missing at ${reader.path}"),
            stringifiedTimezone = stringifiedTimezone ?: throw JsonDataException("Required property 'stringifiedTimezone' missing at ${reader.path}"),
            pastEvent = pastEvent ?: throw JsonDataException("Required property 'pastEvent' missing at ${reader.path}"),
            artistSummary = artistSummary ?: throw JsonDataException("Required property 'artistSummary' missing at ${reader.path}"),
            venueSummary = venueSummary ?: throw JsonDataException("Required property 'venueSummary' missing at ${reader.path}"),
            onlineCheckInConfiguration = onlineCheckInConfiguration,
            isPostponed = isPostponed ?: throw JsonDataException("Required property 'isPostponed' missing at ${reader.path}"),
            siteLinks = siteLinks ?: throw JsonDataException("Required property 'siteLinks' missing at ${reader.path}"),
            dateNameOverride = dateNameOverride
        )
    }

    override fun toJson(writer: JsonWriter, event: Event?) {
        if (event == null) {
            // A null Event is refused; callers that write an optional Event wrap this adapter with
            // nullSafe(), which writes the JSON null itself.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, event.id)
        writer.name("public_identifier")
        stringAdapter.toJson(writer, event.publicIdentifier)
        writer.name("name")
        stringAdapter.toJson(writer, event.name)
        writer.name("image_url")
        stringAdapter.toJson(writer, event.imageUrl)
        writer.name("thumbnail_image_url")
        stringAdapter.toJson(writer, event.thumbnailImageUrl)
        writer.name("venue_map_url")
        // A null optional value is written as JSON null; whether the key then appears with null or
        // is dropped depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, event.venueMapImageUrl)
        writer.name("starts_at")
        dateAdapter.toJson(writer, event.startsAt)
        writer.name("starts_at_tba")
        booleanAdapter.toJson(writer, event.startsAtTba)
        writer.name("timezone")
        stringAdapter.toJson(writer, event.stringifiedTimezone)
        writer.name("past_event")
        booleanAdapter.toJson(writer, event.pastEvent)
        writer.name("artist_summary")
        artistSummaryAdapter.toJson(writer, event.artistSummary)
        writer.name("venue_summary")
        venueSummaryAdapter.toJson(writer, event.venueSummary)
        writer.name("online_checkin_configuration")
        nullableOnlineCheckInConfigurationAdapter.toJson(writer, event.onlineCheckInConfiguration)
        writer.name("is_postponed")
        booleanAdapter.toJson(writer, event.isPostponed)
        writer.name("site_links")
        listOfSiteLinkAdapter.toJson(writer, event.siteLinks)
        writer.name("date_name_override")
        nullableStringAdapter.toJson(writer, event.dateNameOverride)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Event)"
}
