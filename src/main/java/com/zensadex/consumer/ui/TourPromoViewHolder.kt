/*
 * Binds one tour promo card: the upper-cased artist name, the tour name, the image, an optional
 * divider line and a find-tickets button that passes the promo's link to the listener.
 */
package com.zensadex.consumer.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.TourPromo
import com.zensadex.consumer.util.setImageFromUrl
import java.lang.ref.WeakReference

class TourPromoViewHolder(view: View, listener: FeedItemActionListener?) : RecyclerView.ViewHolder(view) {

    /**
     * Held weakly; once the listener is collected, button taps do nothing.
     */
    private val listenerRef = WeakReference<FeedItemActionListener>(listener)

    fun bind(tourPromo: TourPromo, hideHorizontalLine: Boolean) {
        val artistNameLabel = itemView.findViewById<TextView>(ViewIds.artistTextView)
        artistNameLabel.text = tourPromo.artistName.toUpperCase()

        val tourNameLabel = itemView.findViewById<TextView>(ViewIds.tourTextView)
        tourNameLabel.text = tourPromo.tourName

        val imageView = itemView.findViewById<ImageView>(ViewIds.artistImageView)
        imageView.setImageFromUrl(tourPromo.imageUrl)

        // Set on every bind because recycled rows keep the previous promo's visibility.
        itemView.findViewById<View>(ViewIds.horizontalLine).visibility = if (hideHorizontalLine) View.GONE
                else View.VISIBLE

        // Captured here so the handler opens this bind's link even after the holder is rebound.
        val link = tourPromo.link
        // Replaced on each bind, so a recycled row's button opens only the latest promo's link.
        itemView.findViewById<Button>(ViewIds.findTicketsButton).setOnClickListener {
            listenerRef.get()?.onUrlClick(link)
        }
    }
}
