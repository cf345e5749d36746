/*
 * Lists events that have the user's seats, one row for each event, and reports the tapped row's
 * event through the ResultCallback passed to the constructor. Each holder remembers the last event
 * bound to it, so the click listener set once in init reports whatever the row shows at tap time.
 * Binding fills in the artist, venue, schedule, postponement notice, ticket count and order label.
 * It then loads the header image and, after layout, sizes it from the row's width.
 */
package com.zensadex.consumer.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.EventSummary
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.nullIfBlank
import com.zensadex.consumer.util.setImageFromUrl
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.android.synthetic.main.row_event_with_users_seats.view.*

class EventListAdapter(
    eventWithUsersSeatsList: List<EventWithUsersSeats>,
    private val onEventClickListener: ResultCallback<EventWithUsersSeats?>
) : RecyclerView.Adapter<EventListAdapter.EventViewHolder>() {

    var events : List<EventWithUsersSeats> = eventWithUsersSeatsList
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_event_with_users_seats, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(events[position])
    }

    override fun getItemCount(): Int {
        return events.size
    }

    inner class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This stays null until the first bind, so a tap before then reports null to the listener.
         */
        private var event: EventWithUsersSeats? = null

        init {
            // The listener is set once for each holder rather than on each bind. It reads event
            // when tapped, so a recycled holder reports its current event.
            itemView.setOnClickListener {
                onEventClickListener.onResult(event)
            }
        }

        fun bind(event: EventWithUsersSeats) {
            this.event = event
            itemView.artistNameLabel.text = event.artistSummary.name.toUpperCase()
            itemView.venueNameLabel.text = event.venueSummary.nameAndLocality()
            bindSchedule(event.eventSummary)
            itemView.postponementCallout.visibility = if (event.eventSummary.isPostponed) View.VISIBLE else View.GONE
            itemView.numberOfTixLabel.text = event.seats.size.toString()
            val orderSummary = event.orderSummary
            // If the order summary or its confirmation number is missing, the row shows the
            // ticket-transfer label instead.
            itemView.orderNumberLabel.text = if (orderSummary?.confirmationNumber != null) {
                "Order ID: " + orderSummary.confirmationNumber
            } else {
                "Order ID: Ticket Transfer"
            }

            itemView.eventListImage.setImageFromUrl(event.eventSummary.eventListImageUrl, transformation = RoundedCornersTransformation.CornerType.TOP)
            // Posting the resize waits until the image view has been measured. Its height becomes
            // 0.56 of its measured width, so a 500 px wide image gets a height of 280 px. The row
            // is made visible only after this resize.
            itemView.post {
                val eventListImageView = itemView.eventListImage
                val imageHeight = eventListImageView.measuredWidth.toFloat() * 0.56
                val layoutParams = eventListImageView.layoutParams
                layoutParams.height = imageHeight.toInt()
                eventListImageView.layoutParams = layoutParams
                itemView.visibility = View.VISIBLE
            }
        }

        /**
         * A TBA start shows the TBA container and hides the time label, and returns without
         * touching the label's text. Otherwise a non-blank dateNameOverride is shown in preference
         * to the start time formatted in the event's time zone.
         */
        private fun bindSchedule(summary: EventSummary) {
            itemView.tbaContainer.visibility = if (summary.startsAtTba) View.VISIBLE else View.GONE
            itemView.eventTimeLabel.visibility = if (summary.startsAtTba) View.GONE else View.VISIBLE
            if (summary.startsAtTba) {
                return
            }
            itemView.eventTimeLabel.text = summary.dateNameOverride.nullIfBlank()
                ?: summary.startsAt.formatInDateAtTimeFormat(summary.timezone())
        }
    }
}
