/*
 * Shows a list of TourPromo items in a RecyclerView, one row_tour_promo row for each item. The
 * listener is held only weakly and is read each time a holder is created, so holders made after it
 * has been collected get null. Each bind hands the holder its promo and a flag that is set only
 * for the final row.
 */
package com.zensadex.consumer.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.TourPromo
import com.zensadex.consumer.ui.FeedItemActionListener
import com.zensadex.consumer.ui.TourPromoViewHolder
import java.lang.ref.WeakReference

class TourPromoAdapter(
    private var tourPromos: List<TourPromo>,
    listener: FeedItemActionListener?
) :
    Adapter<ViewHolder>() {

    /**
     * Weak so the adapter does not keep the listener alive; get() may return null later.
     */
    private val host = WeakReference(listener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        createRowHolder(parent, viewType)

    fun createRowHolder(parent: ViewGroup, @Suppress("UNUSED_PARAMETER") viewType: Int): TourPromoViewHolder {
        val root = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.row_tour_promo, parent, false)
        val host = this.host.get()
        return TourPromoViewHolder(root, host)
    }

    override fun getItemCount() = tourPromos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindRowHolder(holder as TourPromoViewHolder, position)
    }

    fun bindRowHolder(holder: TourPromoViewHolder, position: Int) {
        // True only for the last row; with an empty list lastIndex is -1, but no bind happens
        // then.
        val isLast = position == tourPromos.lastIndex
        holder.bind(tourPromos[position], isLast)
    }
}
