/*
 * Models one seat a user holds, decoded from JSON by a Moshi-generated adapter and made
 * Serializable so the whole object can be passed along. Beyond the raw fields, it derives a
 * display seat number, a transfer status from the optional ticket transfer, and delivery-type
 * checks by exact string match.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Only secureEntryToken is a var, so it alone can change after decoding.
 */
@JsonClass(generateAdapter = true)
data class UserSeat(
    @Json(name = "id") val id: Long,
    @Json(name = "seat_number") val _seatNumber: String?,
    @Json(name = "order_summary") val orderSummary: OrderSummary?,
    @Json(name = "section") val section: String,
    @Json(name = "row") val row: String,
    @Json(name = "tier_id") val tierId: Int,
    @Json(name = "user_summary") val userSummary: UserSummary,
    @Json(name = "barcode_url") val barcodeUrl: String?,
    @Json(name = "secure_entry_token") var secureEntryToken: String?,
    @Json(name = "delivery_type") val deliveryType: String,
    @Json(name = "barcode") val barcode: String?,
    @Json(name = "ticket_transfer") val ticketTransfer: TicketTransfer?,
    @Json(name = "uber_code_summary") val uberCode: UberCode?,
    @Json(name = "parking_pass_summary") val parkingPass: ParkingPass?,
    @Json(name = "portal") val portal: String?,
    @Json(name = "box_office_ref") val boxOfficeRef: String?,
    @Json(name = "seat_specific_map_image_url") val seatSpecificMapImageUrl: String?,
    @Json(name = "eligible_for_online_checkin") val eligibleForOnlineCheckIn: Boolean,
    @Json(name = "online_checkin") val onlineCheckIn: OnlineCheckIn?,
    @Json(name = "package") val basicPackage: BasicPackage?, // uses "package" json key on wire
    @Json(name = "tier") val tier: Tier,
    @Json(name = "hotel_room") val hotelRoom: HotelRoom?,
    @Json(name = "transfer_page_link") val transferPageLink: String?,
    @Json(name = "ticket_delivery_info") val ticketDeliveryInfo: TicketDeliveryInfo?
) : Serializable {
    // A null seat number falls back to "GA", so callers never see null here.
    val seatNumber: String get() = _seatNumber ?: "GA"

    val transferStatus: TransferStatus
        get() {
            val transfer = ticketTransfer
            // When the current user is the receiver of the transfer, the seat counts as not
            // transferred, just as when ticketTransfer is null.
            return if (transfer != null && !transfer.currentUserIsReceiver) {
                if (transfer.isPending()) {
                    TransferStatus.PendingTransfer(transfer)
                } else {
                    TransferStatus.Transferred(transfer)
                }
            } else {
                TransferStatus.NotTransferred()
            }
        }

    // Recomputes the status on each read and is true for both pending and completed transfers.
    val isTransferred: Boolean
        get() = transferStatus !is TransferStatus.NotTransferred

    // These checks use exact, case-sensitive matches, so any other deliveryType value satisfies
    // none of them.
    fun digitalDelivery(): Boolean = deliveryType == "digital"

    fun pdfDelivery(): Boolean = deliveryType == "pdf"

    fun guestListDelivery(): Boolean = deliveryType == "guest_list"
}
