/*
 * Holds a horizontal list of tour promos plus a browse-events button. The button's click handler
 * is set once when the holder is created, while each bind swaps in a new promo adapter that gets
 * the listener as it stands at that moment.
 */
package com.zensadex.consumer.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.TourPromo
import com.zensadex.consumer.ui.adapters.TourPromoAdapter
import java.lang.ref.WeakReference

class TourPromoListViewHolder(view: View, listener: FeedItemActionListener?) : RecyclerView.ViewHolder(view) {
    private val listenerRef = WeakReference<FeedItemActionListener>(listener)

    init {
        // Wired once here, not per bind, since the button's action never depends on bound data.
        val buttonView = itemView.findViewById<TextView>(ViewIds.browseEventsOnSaleButton)
        buttonView.setOnClickListener { listenerRef.get()?.onBrowseEventsClick() }
    }

    /**
     * Each call replaces the list's adapter; if the listener has been collected, the new adapter
     * receives null.
     */
    fun bindTourPromos(tourPromos: List<TourPromo>) {
        if (tourPromos.isEmpty()) {
            val adapter = TourPromoAdapter(mutableListOf<TourPromo>(), listenerRef.get())
            itemView.findViewById<RecyclerView>(ViewIds.tourPromoList).adapter = adapter
        } else {
            val adapter = TourPromoAdapter(tourPromos, listenerRef.get())
            itemView.findViewById<RecyclerView>(ViewIds.tourPromoList).adapter = adapter
        }
    }
}
