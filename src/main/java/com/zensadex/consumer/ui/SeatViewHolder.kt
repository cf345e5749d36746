/*
 * Fills one seat row: the ticket number and section are always set, and the check-in place appears
 * only when the seat has an online check-in.
 */
package com.zensadex.consumer.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.UserSeat

/**
 * The view holder for a seat.
 */
class SeatViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        userSeat: UserSeat,
        ticketNumber: String?
    ) {
        itemView.findViewById<TextView>(ViewIds.ticketNumberTextView).text = ticketNumber
        itemView.findViewById<TextView>(ViewIds.sectionTextView).text = userSeat.section

        // Both branches set both visibilities because recycled rows keep state from an earlier
        // bind; without a check-in, the unassigned label replaces the position block.
        userSeat.onlineCheckIn.also {
            if (it == null) {
                itemView.findViewById<TextView>(ViewIds.unassignedTextView).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(ViewIds.positionTextViewHouse).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(ViewIds.unassignedTextView).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(ViewIds.positionTextViewHouse).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.positionTextView).text = it.place.toString()
            }
        }
    }
}
