/*
 * Converts EventWithUsersSeats to and from a JSON object through Moshi. The constructor resolves
 * one delegate adapter per property from the given Moshi instance, and both directions reuse those
 * adapters. fromJson matches each key against options by index and stores values in nullable
 * locals. It skips unknown keys and builds the object only after the closing brace, requiring
 * every property except order_summary. toJson always writes all six keys in one fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class EventWithUsersSeatsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventWithUsersSeats>() {
  /**
   * selectName returns the position of a name in this list, so this order must match the when
   * branches in fromJson; for example "tour_summary" is index 3 and goes to tourSummaryAdapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("event_summary", "venue_summary",
      "artist_summary", "tour_summary", "order_summary", "seats")

  private val eventSummaryAdapter: JsonAdapter<EventSummary> =
      moshi.adapter<EventSummary>(EventSummary::class.java, emptySet(), "eventSummary")

  private val venueSummaryAdapter: JsonAdapter<VenueSummary> =
      moshi.adapter<VenueSummary>(VenueSummary::class.java, emptySet(), "venueSummary")

  private val artistSummaryAdapter: JsonAdapter<ArtistSummary> =
      moshi.adapter<ArtistSummary>(ArtistSummary::class.java, emptySet(), "artistSummary")

  private val tourSummaryAdapter: JsonAdapter<TourSummary> =
      moshi.adapter<TourSummary>(TourSummary::class.java, emptySet(), "tourSummary")

  /**
   * Typed as nullable because fromJson stores its result directly, so a null order_summary is kept
   * rather than rejected like the other five properties.
   */
  private val orderSummaryAdapter: JsonAdapter<OrderSummary?> =
      moshi.adapter<OrderSummary?>(OrderSummary::class.java, emptySet(), "orderSummary")

  /**
   * The parameterized List<SeatSummary> type lets Moshi pick a list adapter that hands each
   * element to the adapter for SeatSummary.
   */
  private val listOfSeatSummaryAdapter: JsonAdapter<List<SeatSummary>> =
      moshi.adapter<List<SeatSummary>>(Types.newParameterizedType(List::class.java,
      SeatSummary::class.java), emptySet(), "seats")

  override fun fromJson(reader: JsonReader): EventWithUsersSeats {
    // A local that is still null after the loop means its key never appeared, and the constructor
    // call below turns that into a missing-property error.
    var eventSummary: EventSummary? = null
    var venueSummary: VenueSummary? = null
    var artistSummary: ArtistSummary? = null
    var tourSummary: TourSummary? = null
    var orderSummary: OrderSummary? = null
    var seats: List<SeatSummary>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one, since each branch just
      // reassigns its local.
      when (reader.selectName(options)) {
        0 -> eventSummary = eventSummaryAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'eventSummary' was null at ${reader.path}")
        1 -> venueSummary = venueSummaryAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'venueSummary' was null at ${reader.path}")
        2 -> artistSummary = artistSummaryAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'artistSummary' was null at ${reader.path}")
        3 -> tourSummary = tourSummaryAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'tourSummary' was null at ${reader.path}")
        4 -> orderSummary = orderSummaryAdapter.fromJson(reader)
        5 -> seats = listOfSeatSummaryAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'seats' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the entire value, nested objects and arrays included, leaves the reader at
          // the next name or at the end of the object.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in order, so an object holding only event_summary fails on
    // venueSummary first.
    return EventWithUsersSeats(
        eventSummary = eventSummary ?: throw
            JsonDataException("Required property 'eventSummary' missing at ${reader.path}"),
        venueSummary = venueSummary ?: throw
            JsonDataException("Required property 'venueSummary' missing at ${reader.path}"),
        artistSummary = artistSummary ?: throw
            JsonDataException("Required property 'artistSummary' missing at ${reader.path}"),
        tourSummary = tourSummary ?: throw
            JsonDataException("Required property 'tourSummary' missing at ${reader.path}"),
        orderSummary = orderSummary,
        seats = seats ?: throw JsonDataException("Required property 'seats' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: EventWithUsersSeats?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event_summary")
    eventSummaryAdapter.toJson(writer, value.eventSummary)
    writer.name("venue_summary")
    venueSummaryAdapter.toJson(writer, value.venueSummary)
    writer.name("artist_summary")
    artistSummaryAdapter.toJson(writer, value.artistSummary)
    writer.name("tour_summary")
    tourSummaryAdapter.toJson(writer, value.tourSummary)
    writer.name("order_summary")
    orderSummaryAdapter.toJson(writer, value.orderSummary)
    writer.name("seats")
    listOfSeatSummaryAdapter.toJson(writer, value.seats)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EventWithUsersSeats").append(')')
  }
}
