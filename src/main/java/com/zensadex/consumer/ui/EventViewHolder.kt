/*
 * Binds one event row in a feed list (artist, venue, postponement callout, start time or TBA
 * marker, seat count, top-rounded image and an optional tour name) or collapses the row when there
 * is no event. bind fills every view at once, then posts a block that squares the image to its
 * measured width and shows the row again, restoring any height saved by an earlier collapse. A
 * click anywhere on the row calls the listener's next-event handler.
 */
package com.zensadex.consumer.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.EventSummary
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.util.formatInDateAtTimeFormat
import com.zensadex.consumer.util.nullIfBlank
import com.zensadex.consumer.util.setImageFromUrl
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import java.lang.ref.WeakReference

class EventViewHolder(view: View, listener: FeedItemActionListener?) : RecyclerView.ViewHolder(view) {

    /**
     * Held weakly so this holder does not keep the listener alive; once it is collected, clicks do
     * nothing.
     */
    private val listenerRef = WeakReference<FeedItemActionListener>(listener)
    /**
     * Layout height captured the first time the row collapses; null until then, so a row that was
     * never collapsed keeps its height untouched.
     */
    private var originalHeight: Int? = null

    init {
        view.setOnClickListener { listenerRef.get()?.onNextEventClick() }
    }

    fun bind(event: EventWithUsersSeats?) {
        if (event == null) {
            // Collapse the item to a hidden 1px row, remembering its original height
            itemView.visibility = View.GONE
            // Only the first collapse records the height, so a second null bind cannot save the
            // 1px value over it.
            if (originalHeight == null) originalHeight = itemView.layoutParams.height
            itemView.layoutParams.height = 1
            return
        }

        // Upper-cased here so the tour-name comparison below ignores case.
        val artistName = event.artistSummary.name.toUpperCase()
        val artistNameLabel = itemView.findViewById<TextView>(ViewIds.artistNameLabel)
        artistNameLabel.text = artistName

        // Populate the venue name
        val venueNameLabel = itemView.findViewById<TextView>(ViewIds.venueNameLabel)
        venueNameLabel.text = event.venueSummary.nameAndLocality()


        if (event.eventSummary.isPostponed) {
            itemView.findViewById<LinearLayout>(ViewIds.postponementCallout).visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.postponementCallout).visibility = View.GONE
        }

        // Populate the time
        bindEventTime(event.eventSummary)

        // Populate the number of tickets
        val numberOfTixLabel = itemView.findViewById<TextView>(ViewIds.numberOfTixLabel)
        numberOfTixLabel.text = event.seats.size.toString()

        // Populate the image
        val imageView = itemView.findViewById<ImageView>(ViewIds.eventListImage)
        imageView.setImageFromUrl(event.eventSummary.imageUrl,
            transformation = RoundedCornersTransformation.CornerType.TOP
        )

        val tourName = event.tourSummary.name
        // The tour label shows only when its name differs from the artist name ignoring case;
        // artist Nova with tour NOVA hides it.
        if (artistName != tourName.toUpperCase()) {
            itemView.findViewById<TextView>(ViewIds.tourNameLabel).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.tourNameLabel).text = tourName
        } else {
            itemView.findViewById<TextView>(ViewIds.tourNameLabel).visibility = View.GONE
        }


        // Posted so it runs after layout, when measuredWidth is known; until it runs, a row hidden
        // by an earlier null bind stays GONE.
        itemView.post {
            // Set the ImageView height to be equal to the width.
            val width = imageView.measuredWidth
            // Ratio 1:1, so a 320px-wide image gets a 320px height.
            val height = (1f * width).toInt()
            imageView.layoutParams = imageView.layoutParams.apply { this.height = height }

            // Show this ViewHolder's container view again
            itemView.visibility = View.VISIBLE
            originalHeight?.let { itemView.layoutParams.height = it }
        }
    }

    /**
     * A TBA start shows the TBA container, hides the time label and sets no text; otherwise the
     * label shows the date-name override when it is not blank, else startsAt formatted in the
     * event's timezone.
     */
    private fun bindEventTime(eventSummary: EventSummary) {
        // Populate the time
        itemView.findViewById<LinearLayout>(ViewIds.tbaContainer).visibility =
            if (eventSummary.startsAtTba) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(ViewIds.eventTimeLabel).visibility =
            if (eventSummary.startsAtTba) View.GONE else View.VISIBLE
        if (eventSummary.startsAtTba) return

        val overrideName = eventSummary.dateNameOverride
        val startTime = itemView.findViewById<TextView>(ViewIds.eventTimeLabel)
        val timeText: String? = overrideName.nullIfBlank()
        if (timeText != null) {
            startTime.text = timeText
        } else {
            startTime.text = eventSummary.startsAt.formatInDateAtTimeFormat(eventSummary.timezone())
        }
    }
}
