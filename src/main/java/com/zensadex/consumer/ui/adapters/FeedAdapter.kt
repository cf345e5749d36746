/*
 * Paged feed list that places an optional new-items header at position 0 and an optional loading
 * footer after the paged items. The footer is shown while a non-success load state is set.
 * getItemViewType picks a layout id for each position, and onCreateViewHolder uses that id both as
 * the view type and as the layout to inflate. onBindViewHolder subtracts the header count before
 * reading the paged list. setLoadState and setHasNewItems add or remove the extra rows and send
 * the matching insert, remove or change notification, so the RecyclerView stays consistent with
 * getItemCount.
 */
package com.zensadex.consumer.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.EventWithUsersSeats
import com.zensadex.consumer.api.model.FeedItemType
import com.zensadex.consumer.model.NetworkState
import com.zensadex.consumer.ui.EmptyViewHolder
import com.zensadex.consumer.ui.EventViewHolder
import com.zensadex.consumer.ui.FeedItemActionListener
import com.zensadex.consumer.ui.FeedItemModel
import com.zensadex.consumer.ui.FeedItemViewHolder
import com.zensadex.consumer.ui.PlaceholderViewHolder
import com.zensadex.consumer.ui.TourPromoListViewHolder
import java.lang.ref.WeakReference

internal class FeedAdapter(
        feedItemDelegate: FeedItemActionListener
) : PagedListAdapter<FeedItemModel, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    /**
     * The listener is held weakly, so the adapter does not keep it alive. It is read at holder
     * creation time, and holders can receive null if it has been collected.
     */
    private val delegateRef = WeakReference<FeedItemActionListener>(feedItemDelegate)
    /**
     * Null means no state has been set yet. Any state other than the success state makes the
     * loading footer visible.
     */
    private var loadState: NetworkState? = null
    /**
     * When true, position 0 is the new-items header and every paged item sits one position later.
     */
    private var hasNewItems = false

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FeedItemModel>() {
            // Items match by feed item id when both have a feed item. Otherwise they match by the
            // event summary id of their seats, which makes two items without seats count as the
            // same item.
            override fun areItemsTheSame(oldItem: FeedItemModel, newItem: FeedItemModel): Boolean {
                if (oldItem.hasFeedItem && newItem.hasFeedItem
                        && oldItem.feedItem!!.id == newItem.feedItem!!.id) {
                    return true
                }
                return oldItem.seats?.eventSummary?.id == newItem.seats?.eventSummary?.id
            }

            // This returns true only when both items are placeholders and the listed event fields
            // and seat counts are equal. Any pair that is not two placeholders is therefore always
            // treated as changed and rebound.
            override fun areContentsTheSame(oldItem: FeedItemModel, newItem: FeedItemModel): Boolean {
                return oldItem.isPlaceholder && newItem.isPlaceholder
                        && oldItem.seats?.artistSummary?.name == newItem.seats?.artistSummary?.name
                        && oldItem.seats?.eventSummary?.startsAt == newItem.seats?.eventSummary?.startsAt
                        && oldItem.seats?.eventSummary?.imageUrl == newItem.seats?.eventSummary?.imageUrl
                        && oldItem.seats?.venueSummary?.name == newItem.seats?.venueSummary?.name
                        && oldItem.seats?.tourSummary?.name == newItem.seats?.tourSummary?.name
                        && oldItem.seats?.seats?.size == newItem.seats?.seats?.size
            }

            // Returning no payload means a changed row is rebound in full.
            override fun getChangePayload(oldItem: FeedItemModel, newItem: FeedItemModel): Any? {
                return null
            }
        }
    }

    private fun isLoadingVisible(): Boolean {
        val loadState = this.loadState
        return loadState != null && loadState != NetworkState.successState()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is a layout resource id produced by getItemViewType, so it is inflated
        // directly. An id not listed here throws.
        return when (viewType) {
            R.layout.row_feed_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                FeedItemViewHolder(view, this.delegateRef.get())
            }
            R.layout.row_feed_next_event -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                EventViewHolder(view, this.delegateRef.get())
            }
            R.layout.row_feed_tour_promo -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                TourPromoListViewHolder(view, this.delegateRef.get())
            }
            R.layout.row_feed_new_items_available -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                PlaceholderViewHolder(view)
            }
            R.layout.row_loading -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                EmptyViewHolder(view)
            }
            else -> throw IllegalArgumentException("Tried to create view holder with unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Converts the adapter position to a paged-list index by removing the header. For example,
        // with the header shown, position 3 reads paged item 2.
        val offsetPosition = position - headerCount

        // The loading row and the new-items row have no data to bind.
        if (holder is EmptyViewHolder) {
            // NO-OP
        } else if (holder is PlaceholderViewHolder) {
            // NO-OP
        } else if (holder is TourPromoListViewHolder) {
            val item = getItem(offsetPosition)
            // A tour promo row whose item is not loaded, or has no promos, is not bound.
            item?.tourPromos?.let {
                holder.bindTourPromos(it)
            }
        } else if (holder is FeedItemViewHolder) {
            getItem(offsetPosition)?.let { item ->
                holder.bind(item.feedItem)
            }
        } else if (holder is EventViewHolder) {
            // Null is passed when the item is not loaded yet or has no seats.
            holder.bind(getItem(offsetPosition)?.seats)
        }
    }


    /**
     * Compares footer visibility before and after storing the new state. If the footer appears, a
     * row is inserted just past the paged items and header; if it disappears, that row is removed.
     * If it stays visible and the state object differs, the footer is rebound in place. For
     * example, with 10 paged items and the header shown, a first non-success state inserts at
     * position 11.
     */
    fun setLoadState(newState: NetworkState?) {
        val previousState = this.loadState
        val previousLoadingVisible = isLoadingVisible()
        this.loadState = newState
        val newLoadingVisible = isLoadingVisible()

        // When no state was set before, nothing is notified unless the footer now appears.
        if (previousState == null && !newLoadingVisible) {
            return
        }

        if (previousLoadingVisible != newLoadingVisible) {
            if (previousLoadingVisible) {
                // Remove an item.
                notifyItemRemoved(super.getItemCount() + headerCount)
            } else {
                // Insert an item.
                notifyItemInserted(super.getItemCount() + headerCount)
            }
        } else if (newLoadingVisible && previousState != newState) {
            // Update an item.
            notifyItemChanged(loadingPosition)
        }
    }

    /**
     * Inserting or removing the header at position 0 shifts every other row by one. Setting the
     * same value again sends no notification.
     */
    fun setHasNewItems(newValue: Boolean) {
        val oldValue = hasNewItems
        hasNewItems = newValue
        if (oldValue == newValue) {
            // There was no change.
            return
        }
        if (oldValue) {
            // Remove an item.
            notifyItemRemoved(0)
        } else {
            // Insert an item.
            notifyItemInserted(0)
        }
    }

    /**
     * Wraps both seat values in models and compares them with the diff callback. If the callback
     * reports different contents, the event row is rebound.
     */
    fun notifyIfChanged(oldSeats: EventWithUsersSeats?, newSeats: EventWithUsersSeats?) {
        // TODO: Inefficient to create new item models every time just to compare them.
        if (!DIFF_CALLBACK.areContentsTheSame(FeedItemModel(oldSeats),FeedItemModel(newSeats))) {
            // The event row follows the new-items header, if it is shown.
            notifyItemChanged(if (hasNewItems) 1 else 0)
        }
    }

    /**
     * This is the last adapter position, and it is the footer only while isLoadingVisible is true.
     */
    private val loadingPosition: Int
        get() = itemCount - 1

    private fun isLoadingRow(position: Int): Boolean {
        return isLoadingVisible() && position == loadingPosition
    }

    private fun isNewItemsRow(position: Int): Boolean {
        return hasNewItems && position == 0
    }

    /**
     * The footer is checked first and then the header. The remaining rows take their layout from
     * the paged item: TOUR_PROMO feed items use the promo layout and other feed items use the feed
     * layout. Models without a feed item, and items not loaded yet, use the next-event layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (isLoadingRow(position)) {
            return R.layout.row_loading
        } else if (isNewItemsRow(position)) {
            return R.layout.row_feed_new_items_available
        }
        val feedModel = getFeedItemAt(position)
        return if (feedModel?.hasFeedItem == true) {
            if (feedModel.feedItem!!.itemType == FeedItemType.TOUR_PROMO) {
                R.layout.row_feed_tour_promo
            } else {
                R.layout.row_feed_item
            }
        } else {
            R.layout.row_feed_next_event
        }
    }

    private val headerCount
        get() = if (hasNewItems) 1 else 0

    private val footerCount
        get() = if (isLoadingVisible()) 1 else 0

    /**
     * The count is the paged items plus at most one header and one footer, so 10 items with both
     * shown gives 12.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + headerCount + footerCount
    }

    /**
     * Expects an adapter position, not a paged index, because it subtracts the header count. It is
     * meant for rows between the header and the footer.
     */
    fun getFeedItemAt(position: Int): FeedItemModel? {
        return getItem(position - headerCount)
    }
}
