/*
 * Fills in the ticket detail screen for an event that has already happened. Seat position, holder
 * name, box office reference and portal come from the seat. The order section is shown or hidden
 * depending on whether an order summary exists. The QR area shows a placeholder image under a
 * fixed label instead of a scannable code.
 */
package com.zensadex.consumer.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.OrderSummary
import com.zensadex.consumer.api.model.UserSeat

class PostEventTicketDetailFragment : TicketDetailBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindSeatDetails(seat)

        // hideOrderSections also hides boxOfficeReferenceSection, and it runs after
        // bindSeatDetails. So when there is no order summary, the reference stays hidden even if
        // the seat has one.
        if (orderSummary == null) {
            hideOrderSections()
        } else {
            bindOrderSummary(orderSummary!!)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_post_event_ticket_detail

    private fun bindSeatDetails(seat: UserSeat) {
        view?.findViewById<TextView>(R.id.sectionLabel)?.text = seat.section
        // The row and seat container is made visible explicitly, so the layout may start with it
        // hidden.
        view?.findViewById<LinearLayout>(R.id.rowAndSeatHousing)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.rowLabel)?.text = seat.row
        view?.findViewById<TextView>(R.id.seatNumberLabel)?.text = seat.seatNumber

        view?.findViewById<TextView>(R.id.issuedToHeader)?.text = getString(R.string.issued_to_heading)
        // A null first or last name is rendered as the text "null" by string concatenation.
        view?.findViewById<TextView>(R.id.issuedToName)?.text =
            seat.userSummary.firstName + " " + seat.userSummary.lastName

        // Box office reference is only shown when the seat has one
        val boxOfficeRef = seat.boxOfficeRef
        if (boxOfficeRef == null) {
            view?.findViewById<LinearLayout>(R.id.boxOfficeReferenceSection)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.boxOfficeReferenceSection)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.boxOfficeReferenceText)?.text = boxOfficeRef
        }

        // Portal
        view?.findViewById<TextView>(R.id.portalText)?.visibility = View.GONE
        applyDottedBorder()

        // The portal text stays hidden unless the seat has a portal value.
        seat.portal?.let {
            view?.findViewById<TextView>(R.id.portalText)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.portalText)?.text = it
        }

        showQrCodeText("PAST EVENT")
    }

    private fun hideOrderSections() {
        view?.findViewById<LinearLayout>(R.id.orderNumberSection)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.boxOfficeReferenceSection)?.visibility = View.GONE
    }

    private fun bindOrderSummary(orderSummary: OrderSummary) {
        view?.findViewById<LinearLayout>(R.id.orderNumberSection)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.orderNumberText)?.text = orderSummary.confirmationNumber
    }

    private fun showQrCodeText(text: String) {
        view?.findViewById<TextView>(R.id.ticketQrCodeText)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.ticketQrCodeText)?.text = text
        // The placeholder drawable replaces the code image, and the barcode text is hidden because
        // there is no code to print.
        view?.findViewById<ImageView>(R.id.ticketQrCodeImage)?.setImageResource(R.drawable.placeholder_qr)
        view?.findViewById<TextView>(R.id.barcodeText)?.visibility = View.GONE
    }

    private fun applyDottedBorder() {
        // The border is applied only while the fragment's view exists.
        view?.let {
            val backgroundDrawable = R.drawable.dotted_line_bottom_only
            it.findViewById<LinearLayout>(R.id.identifyingDetailsContainer).setBackgroundResource(backgroundDrawable)
        }
    }
}
