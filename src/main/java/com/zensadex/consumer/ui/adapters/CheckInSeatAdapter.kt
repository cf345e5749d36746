/*
 * Shows one check-in row for each seat in userSeats. Each row is inflated from row_check_in_seat,
 * and its seat is passed to SeatViewHolder.bind together with the ticket number looked up by that
 * seat's id.
 */
package com.zensadex.consumer.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.UserSeat
import com.zensadex.consumer.ui.SeatViewHolder

class CheckInSeatAdapter(
    var userSeats: List<UserSeat>
) : RecyclerView.Adapter<SeatViewHolder>() {

    /**
     * This map must be assigned before the first bind, because onBindViewHolder reads it and an
     * unassigned lateinit throws. A seat whose id is missing from the map is bound with a null
     * ticket number.
     */
    lateinit var seatIdToTicketNumberMap: Map<Long, String>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_check_in_seat, parent, false)
        return SeatViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeatViewHolder, position: Int) {
        val seat = userSeats[position]
        holder.bind(seat, seatIdToTicketNumberMap[seat.id])
    }

    override fun getItemCount(): Int {
        return userSeats.size
    }
}
