/*
 * Converts between JSON objects with snake_case keys and UserSeat instances through Moshi.
 * fromJson reads the object once. It matches each key against the options table, reads the value
 * with the adapter for that field, and keeps it in a local nullable variable. It then builds
 * UserSeat and throws if a required field never appeared. toJson writes the same 24 keys in the
 * same order, each through its matching adapter. The delegate adapters come from the Moshi
 * instance when this adapter is built and hold no per-call state, so one instance can be reused
 * across calls.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Takes the Moshi instance only to look up delegate adapters. The property initializers below run
 * at construction, so every adapter is ready before fromJson or toJson can be called.
 */
class UserSeatJsonAdapter(moshi: Moshi) : JsonAdapter<UserSeat>() {
  public override fun fromJson(reader: JsonReader): UserSeat? {
    // Every slot starts null so fromJson can tell a key that never appeared from one that did.
    // After the loop, null becomes an error for required fields and passes through unchanged for
    // optional ones.
    var id: Long? = null
    var _seatNumber: String? = null
    var orderSummary: OrderSummary? = null
    var section: String? = null
    var row: String? = null
    var tierId: Int? = null
    var userSummary: UserSummary? = null
    var barcodeUrl: String? = null
    var secureEntryToken: String? = null
    var deliveryType: String? = null
    var barcode: String? = null
    var ticketTransfer: TicketTransfer? = null
    var uberCode: UberCode? = null
    var parkingPass: ParkingPass? = null
    var portal: String? = null
    var boxOfficeRef: String? = null
    var seatSpecificMapImageUrl: String? = null
    var eligibleForOnlineCheckIn: Boolean? = null
    var onlineCheckIn: OnlineCheckIn? = null
    var basicPackage: BasicPackage? = null
    var tier: Tier? = null
    var hotelRoom: HotelRoom? = null
    var transferPageLink: String? = null
    var ticketDeliveryInfo: TicketDeliveryInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so these case numbers must stay in the same
      // order as the names listed there; adding or moving a name means changing both. A repeated
      // key is simply assigned again and the last one wins: two "row" entries, "A" then "B", give
      // row = "B".
      when (reader.selectName(options)) {
        // A required field fails in one of two places. It fails here when the key is present with
        // a JSON null, and at construction below when the key is absent. Each failure has its own
        // message and includes reader.path.
        0 -> id = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        // The key seat_number fills the underscore-named _seatNumber; an absent or null value
        // leaves it null.
        1 -> _seatNumber = nullableStringAdapter.fromJson(reader)
        2 -> orderSummary = nullableOrderSummaryAdapter.fromJson(reader)
        3 -> section = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'section' was null at ${reader.path}")
        4 -> row = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'row' was null at ${reader.path}")
        5 -> tierId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tierId' was null at ${reader.path}")
        6 -> userSummary = userSummaryAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'userSummary' was null at ${reader.path}")
        7 -> barcodeUrl = nullableStringAdapter.fromJson(reader)
        8 -> secureEntryToken = nullableStringAdapter.fromJson(reader)
        9 -> deliveryType = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'deliveryType' was null at ${reader.path}")
        10 -> barcode = nullableStringAdapter.fromJson(reader)
        11 -> ticketTransfer = nullableTicketTransferAdapter.fromJson(reader)
        // The JSON key and the property name differ here: uber_code_summary fills uberCode and, on
        // the next case, parking_pass_summary fills parkingPass.
        12 -> uberCode = nullableUberCodeAdapter.fromJson(reader)
        13 -> parkingPass = nullableParkingPassAdapter.fromJson(reader)
        14 -> portal = nullableStringAdapter.fromJson(reader)
        15 -> boxOfficeRef = nullableStringAdapter.fromJson(reader)
        16 -> seatSpecificMapImageUrl = nullableStringAdapter.fromJson(reader)
        17 -> eligibleForOnlineCheckIn = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'eligibleForOnlineCheckIn' was null at ${reader.path}")
        18 -> onlineCheckIn = nullableOnlineCheckInAdapter.fromJson(reader)
        // The key "package" fills basicPackage.
        19 -> basicPackage = nullableBasicPackageAdapter.fromJson(reader)
        20 -> tier = tierAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tier' was null at ${reader.path}")
        21 -> hotelRoom = nullableHotelRoomAdapter.fromJson(reader)
        22 -> transferPageLink = nullableStringAdapter.fromJson(reader)
        23 -> ticketDeliveryInfo = nullableTicketDeliveryInfoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes the unmatched key and skipValue discards its whole value, nested
          // objects and arrays included, so the loop resumes at the next key. For example,
          // "extra": {"a": 1} is dropped entirely.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, so the reader is past this object before the result goes back to
    // a caller that may keep reading the enclosing document.
    reader.endObject()
    // Each required value is checked by the elvis operator while the argument list is built, so
    // the first absent one in argument order throws. JSON holding id, section and row but no
    // tier_id fails on 'tierId' even when tier is missing too. Optional fields pass through, null
    // when absent.
    return UserSeat(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        _seatNumber = _seatNumber,
        orderSummary = orderSummary,
        section = section ?: throw JsonDataException("Required property 'section' missing at ${reader.path}"),
        row = row ?: throw JsonDataException("Required property 'row' missing at ${reader.path}"),
        tierId = tierId ?: throw JsonDataException("Required property 'tierId' missing at ${reader.path}"),
        userSummary = userSummary ?: throw JsonDataException("Required property 'userSummary' missing at ${reader.path}"),
        barcodeUrl = barcodeUrl,
        secureEntryToken = secureEntryToken,
        deliveryType = deliveryType ?: throw JsonDataException("Required property 'deliveryType' missing at ${reader.path}"),
        barcode = barcode,
        ticketTransfer = ticketTransfer,
        uberCode = uberCode,
        parkingPass = parkingPass,
        portal = portal,
        boxOfficeRef = boxOfficeRef,
        seatSpecificMapImageUrl = seatSpecificMapImageUrl,
        eligibleForOnlineCheckIn = eligibleForOnlineCheckIn ?: throw JsonDataException("Required property 'eligibleForOnlineCheckIn' missing at ${reader.path}"),
        onlineCheckIn = onlineCheckIn,
        basicPackage = basicPackage,
        tier = tier ?: throw JsonDataException("Required property 'tier' missing at ${reader.path}"),
        hotelRoom = hotelRoom,
        transferPageLink = transferPageLink,
        ticketDeliveryInfo = ticketDeliveryInfo
        )
  }

  /**
   * Writes value as one JSON object with all 24 keys in options order, whether or not the optional
   * properties are null. Nullable properties go through the nullable adapters, so a null is handed
   * to the writer instead of failing.
   */
  public override fun toJson(writer: JsonWriter, value: UserSeat?) {
    // A null UserSeat cannot be written as an object, so this throws. Callers that may pass null
    // must use the nullSafe() wrapper the message names.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("seat_number")
    nullableStringAdapter.toJson(writer, value._seatNumber)
    writer.name("order_summary")
    nullableOrderSummaryAdapter.toJson(writer, value.orderSummary)
    writer.name("section")
    stringAdapter.toJson(writer, value.section)
    writer.name("row")
    stringAdapter.toJson(writer, value.row)
    writer.name("tier_id")
    intAdapter.toJson(writer, value.tierId)
    writer.name("user_summary")
    userSummaryAdapter.toJson(writer, value.userSummary)
    writer.name("barcode_url")
    nullableStringAdapter.toJson(writer, value.barcodeUrl)
    writer.name("secure_entry_token")
    nullableStringAdapter.toJson(writer, value.secureEntryToken)
    writer.name("delivery_type")
    stringAdapter.toJson(writer, value.deliveryType)
    writer.name("barcode")
    nullableStringAdapter.toJson(writer, value.barcode)
    writer.name("ticket_transfer")
    nullableTicketTransferAdapter.toJson(writer, value.ticketTransfer)
    // These keys match the names fromJson accepts, so output read back by fromJson restores
    // uberCode and parkingPass.
    writer.name("uber_code_summary")
    nullableUberCodeAdapter.toJson(writer, value.uberCode)
    writer.name("parking_pass_summary")
    nullableParkingPassAdapter.toJson(writer, value.parkingPass)
    writer.name("portal")
    nullableStringAdapter.toJson(writer, value.portal)
    writer.name("box_office_ref")
    nullableStringAdapter.toJson(writer, value.boxOfficeRef)
    writer.name("seat_specific_map_image_url")
    nullableStringAdapter.toJson(writer, value.seatSpecificMapImageUrl)
    writer.name("eligible_for_online_checkin")
    booleanAdapter.toJson(writer, value.eligibleForOnlineCheckIn)
    writer.name("online_checkin")
    nullableOnlineCheckInAdapter.toJson(writer, value.onlineCheckIn)
    writer.name("package")
    nullableBasicPackageAdapter.toJson(writer, value.basicPackage)
    writer.name("tier")
    tierAdapter.toJson(writer, value.tier)
    writer.name("hotel_room")
    nullableHotelRoomAdapter.toJson(writer, value.hotelRoom)
    writer.name("transfer_page_link")
    nullableStringAdapter.toJson(writer, value.transferPageLink)
    writer.name("ticket_delivery_info")
    nullableTicketDeliveryInfoAdapter.toJson(writer, value.ticketDeliveryInfo)
    writer.endObject()
  }

  /**
   * Names in index order 0 to 23. A name's position is the case number fromJson switches on, and a
   * name not listed here yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "seat_number",
      "order_summary",
      "section",
      "row",
      "tier_id",
      "user_summary",
      "barcode_url",
      "secure_entry_token",
      "delivery_type",
      "barcode",
      "ticket_transfer",
      "uber_code_summary",
      "parking_pass_summary",
      "portal",
      "box_office_ref",
      "seat_specific_map_image_url",
      "eligible_for_online_checkin",
      "online_checkin",
      "package",
      "tier",
      "hotel_room",
      "transfer_page_link",
      "ticket_delivery_info")

  /**
   * The third argument is only a field name Moshi can use in lookup messages; this adapter serves
   * id, the only Long field.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by all eight nullable String properties, not just _seatNumber, whose name it carries.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "_seatNumber")

  private val nullableOrderSummaryAdapter: JsonAdapter<OrderSummary?> =
      moshi.adapter<OrderSummary?>(OrderSummary::class.java, emptySet(), "orderSummary")

  /**
   * Non-null String adapter shared by section, row and deliveryType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "section")

  /**
   * Built for the primitive int type and used only for tierId.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "tierId")

  private val userSummaryAdapter: JsonAdapter<UserSummary> =
      moshi.adapter<UserSummary>(UserSummary::class.java, emptySet(), "userSummary")

  private val nullableTicketTransferAdapter: JsonAdapter<TicketTransfer?> =
      moshi.adapter<TicketTransfer?>(TicketTransfer::class.java, emptySet(), "ticketTransfer")

  private val nullableUberCodeAdapter: JsonAdapter<UberCode?> =
      moshi.adapter<UberCode?>(UberCode::class.java, emptySet(), "uberCode")

  private val nullableParkingPassAdapter: JsonAdapter<ParkingPass?> =
      moshi.adapter<ParkingPass?>(ParkingPass::class.java, emptySet(), "parkingPass")

  /**
   * Primitive boolean adapter, used only for the required eligibleForOnlineCheckIn.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType,
      emptySet(), "eligibleForOnlineCheckIn")

  private val nullableOnlineCheckInAdapter: JsonAdapter<OnlineCheckIn?> =
      moshi.adapter<OnlineCheckIn?>(OnlineCheckIn::class.java, emptySet(), "onlineCheckIn")

  private val nullableBasicPackageAdapter: JsonAdapter<BasicPackage?> =
      moshi.adapter<BasicPackage?>(BasicPackage::class.java, emptySet(), "basicPackage")

  private val tierAdapter: JsonAdapter<Tier> = moshi.adapter<Tier>(Tier::class.java, emptySet(),
      "tier")

  private val nullableHotelRoomAdapter: JsonAdapter<HotelRoom?> =
      moshi.adapter<HotelRoom?>(HotelRoom::class.java, emptySet(), "hotelRoom")

  private val nullableTicketDeliveryInfoAdapter: JsonAdapter<TicketDeliveryInfo?> =
      moshi.adapter<TicketDeliveryInfo?>(TicketDeliveryInfo::class.java, emptySet(),
      "ticketDeliveryInfo")

  /**
   * Yields GeneratedJsonAdapter(UserSeat), which is 30 characters; 34 is only the builder's
   * starting capacity.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("UserSeat").append(')') }
}
