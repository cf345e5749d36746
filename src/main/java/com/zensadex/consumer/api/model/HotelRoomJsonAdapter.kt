/*
 * Converts HotelRoom objects to and from JSON objects with snake_case keys, handing each field to
 * an adapter fetched once from the supplied Moshi in the constructor. Reading collects fields into
 * local nullable variables while looping over the object's keys. Only after the closing brace does
 * it check that id, room type and extra nights were present. Writing emits all five keys in a
 * fixed order. The child adapters are held in fields and reused, so one instance serves repeated
 * calls.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

class HotelRoomJsonAdapter(moshi: Moshi) : JsonAdapter<HotelRoom>() {
    /**
     * Key order here fixes the index selectName returns: "checkout_date" gives 4, and any other
     * key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "hotel_room_type", "extra_nights", "checkin_date", "checkout_date")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "id")

    private val hotelRoomTypeAdapter: JsonAdapter<HotelRoomType> =
            moshi.adapter(HotelRoomType::class.java, emptySet(), "hotelRoomType")

    private val listOfExtraNightAdapter: JsonAdapter<List<ExtraNight>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    ExtraNight::class.java), emptySet(), "extraNights")

    /**
     * Shared by the check-in and check-out dates; a null it returns is stored as is, not rejected.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
            emptySet(), "checkInDate")

    override fun fromJson(reader: JsonReader): HotelRoom {
        var id: Int? = null
        var hotelRoomType: HotelRoomType? = null
        var extraNights: List<ExtraNight>? = null
        var checkInDate: Date? = null
        var checkOutDate: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> hotelRoomType = hotelRoomTypeAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                                "Non-null value 'hotelRoomType' was null at ${reader.path}")
                2 -> extraNights = listOfExtraNightAdapter.fromJson(reader) ?:
                        throw JsonDataException(
                                "Non-null value 'extraNights' was null at ${reader.path}")
                3 -> checkInDate = nullableDateAdapter.fromJson(reader)
                4 -> checkOutDate = nullableDateAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object is read, so a missing key fails at the
        // end; the dates may be absent and stay null.
        if (id == null) throw JsonDataException("Required property 'id' missing at ${reader.path}")
        if (hotelRoomType == null) throw JsonDataException(
                "Required property 'hotelRoomType' missing at ${reader.path}")
        if (extraNights == null) throw JsonDataException(
                "Required property 'extraNights' missing at ${reader.path}")
        return HotelRoom(id, hotelRoomType, extraNights, checkInDate, checkOutDate)
    }

    override fun toJson(writer: JsonWriter, value: HotelRoom?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("hotel_room_type")
        hotelRoomTypeAdapter.toJson(writer, value.hotelRoomType)
        writer.name("extra_nights")
        listOfExtraNightAdapter.toJson(writer, value.extraNights)
        writer.name("checkin_date")
        nullableDateAdapter.toJson(writer, value.checkInDate)
        writer.name("checkout_date")
        nullableDateAdapter.toJson(writer, value.checkOutDate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HotelRoom)"
}
