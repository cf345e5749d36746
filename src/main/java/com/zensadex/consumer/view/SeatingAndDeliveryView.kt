/*
 * Fills an inflated layout with one seat's details. bindSeat sets the section, row and seat texts,
 * and shows or hides the delivery and check-in rows from the seat's data. It also wires a tap on
 * the delivery row to a dialog. The check-in tap is left to the caller through
 * setCheckInOnClickListener. bindSeat never touches the check-in listener, so the two calls can
 * come in either order.
 */
package com.zensadex.consumer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.Event
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.fragment.DeliveryInfoDialogFragment

/**
 * Section, row and seat of a ticket, its delivery method (a tap opens the delivery info dialog)
 * and, for eligible seats, the online check-in row.
 */
class SeatingAndDeliveryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_seating_and_delivery, this)
    }

    fun bindSeat(seat: UserSeat, event: Event) {
        findViewById<TextView>(R.id.seatingSectionText).text = seat.section
        findViewById<TextView>(R.id.seatingRowText).text = seat.row
        findViewById<TextView>(R.id.seatingSeatText).text = seat.seatNumber

        // Without delivery info the delivery section is hidden, so there is nothing to open.
        val deliveryInfo = seat.ticketDeliveryInfo
        val deliverySection = findViewById<LinearLayout>(R.id.seatingDeliverySection)
        if (deliveryInfo == null) {
            deliverySection.visibility = View.GONE
            // Clearing the listener matters when the view is bound again; otherwise a listener
            // left from an earlier seat would stay attached.
            deliverySection.setOnClickListener(null)
        } else {
            deliverySection.visibility = View.VISIBLE
            findViewById<TextView>(R.id.seatingDeliveryText).text = deliveryInfo.displayName
            // seat and deliveryInfo are captured at bind time, so the dialog shows the seat that
            // was last bound with delivery info.
            deliverySection.setOnClickListener {
                val styling = if (seat.basicPackage != null) {
                    DeliveryInfoDialogFragment.DeliveryStyling.PACKAGED
                } else {
                    DeliveryInfoDialogFragment.DeliveryStyling.NORMAL
                }
                val dialog = DeliveryInfoDialogFragment.newInstance()
                dialog.setup(seat, deliveryInfo, styling)
                // The cast fails unless the view's context is a FragmentActivity.
                dialog.show((context as FragmentActivity).supportFragmentManager, null)
            }
        }

        findViewById<LinearLayout>(R.id.seatingCheckInSection).visibility =
            if (seat.eligibleForOnlineCheckIn) View.VISIBLE else View.GONE
    }

    fun setCheckInOnClickListener(listener: View.OnClickListener) {
        findViewById<LinearLayout>(R.id.seatingCheckInSection).setOnClickListener(listener)
    }
}
