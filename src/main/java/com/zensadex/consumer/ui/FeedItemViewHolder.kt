/*
 * Fills one feed card from a FeedItem, or shows a blank card when the item is null. bind() sets
 * the visibility and content of each view from the item's type and fields. Clicks go through a
 * weakly held listener and pass the holder's adapter position, so the listener looks up the item
 * itself. Recycled views keep earlier state, so each branch sets visibility both ways, and the
 * button container is cleared before new buttons are added.
 */
package com.zensadex.consumer.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zensadex.consumer.R
import com.zensadex.consumer.R.id as ViewIds
import com.zensadex.consumer.api.model.FeedItem
import com.zensadex.consumer.api.model.FeedItemButton
import com.zensadex.consumer.api.model.FeedItemType
import com.zensadex.consumer.util.setImageFromUrl
import com.zensadex.consumer.util.RelativeTime
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference
import java.util.Date

class FeedItemViewHolder(view: View, listener: FeedItemActionListener?) : RecyclerView.ViewHolder(view) {

    /**
     * The holder does not keep the listener alive. Once the listener is collected, every click
     * handler here does nothing.
     */
    private val listenerRef: WeakReference<FeedItemActionListener?> = WeakReference(listener)

    init {
        // This is wired once at creation, not in bind(). The click reports the position the holder
        // shows at click time.
        itemView.findViewById<TextView>(ViewIds.actionButton).setOnClickListener {
            listenerRef.get()?.onActionClick(adapterPosition)
        }
    }

    fun bind(item: FeedItem?) {
        var header: String? = null
        var body: String? = null

        if (item != null) {
            header = item.header
            body = item.body

            // Undoes the INVISIBLE state a previous null bind may have left.
            itemView.findViewById<LinearLayout>(ViewIds.iconHouse).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.whenTextView).visibility = View.VISIBLE

            // Only MORNING_OF_SHOW items get the round icon. Every other type uses the square one,
            // and the unused view is hidden.
            if (item.itemType === FeedItemType.MORNING_OF_SHOW) {
                itemView.findViewById<CircleImageView>(ViewIds.iconCircle).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ViewIds.iconSquare).visibility = View.GONE
                itemView.findViewById<CircleImageView>(ViewIds.iconCircle).setImageFromUrl(item.iconUrl)
            } else {
                itemView.findViewById<CircleImageView>(ViewIds.iconCircle).visibility = View.GONE
                itemView.findViewById<ImageView>(ViewIds.iconSquare).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ViewIds.iconSquare).setImageFromUrl(item.iconUrl)
            }

            if (item.itemType === FeedItemType.AMBASSADOR) {
                itemView.findViewById<TextView>(ViewIds.specialHeaderTextView).text = "Acme Ambassador"
                itemView.findViewById<TextView>(ViewIds.specialHeaderTextView).visibility = View.VISIBLE

                itemView.findViewById<TextView>(ViewIds.eventContextLabel).text = item.eventContext
                itemView.findViewById<LinearLayout>(ViewIds.eventContextBox).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(ViewIds.specialHeaderTextView).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.eventContextBox).visibility = View.GONE
            }

            val feedDate = item.whenDateTime
            // The age is measured against the clock at bind time, so the text changes only when
            // the card is rebound.
            itemView.findViewById<TextView>(ViewIds.whenTextView).text = RelativeTime.formatTimeAgo(feedDate, Date())
        } else {
            // INVISIBLE rather than GONE keeps the space for the icon and time, so a blank card
            // holds its height.
            itemView.findViewById<LinearLayout>(ViewIds.iconHouse).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(ViewIds.whenTextView).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(ViewIds.specialHeaderTextView).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ViewIds.eventContextBox).visibility = View.GONE
        }

        // header and body stay null for a null item, so a blank card hides both.
        if (header != null) {
            itemView.findViewById<TextView>(ViewIds.headerTextView).text = header
            itemView.findViewById<TextView>(ViewIds.headerTextView).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(ViewIds.headerTextView).visibility = View.GONE
        }

        if (body != null) {
            itemView.findViewById<TextView>(ViewIds.bodyTextView).text = body
            itemView.findViewById<TextView>(ViewIds.bodyTextView).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(ViewIds.bodyTextView).visibility = View.GONE
        }

        // The click for this button was set in init. Here only its label and visibility change.
        if (item != null && item.hasAction()) {
            itemView.findViewById<TextView>(ViewIds.actionButton).text = item.actionText
            itemView.findViewById<TextView>(ViewIds.actionButton).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(ViewIds.actionButton).visibility = View.GONE
        }

        // Hidden first so a recycled card shows no stale image. A URL wins over the built-in
        // picture: a WELCOME item with imageUrl set shows the URL image.
        itemView.findViewById<ImageView>(ViewIds.mainImageView).visibility = View.GONE
        val imageUrl = item?.imageUrl
        if (imageUrl != null) {
            itemView.findViewById<ImageView>(ViewIds.mainImageView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.mainImageView).setImageFromUrl(imageUrl)
        } else if (item?.itemType === FeedItemType.WELCOME) {
            itemView.findViewById<ImageView>(ViewIds.mainImageView).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.mainImageView).setImageResource(R.drawable.welcome_image)
        }

        // Cleared on every bind, or a recycled card would pile up buttons from earlier items.
        itemView.findViewById<LinearLayout>(ViewIds.feedButtonsLinearLayout).removeAllViews()

        if (item != null) {
            val inflater = LayoutInflater.from(itemView.context)

            val feedButtons: List<FeedItemButton> = item.feedItemButtons
            // An empty list leaves the container's visibility as it was. Only this branch and the
            // WELCOME case below set it to VISIBLE.
            if (feedButtons.isNotEmpty()) {

                itemView.findViewById<LinearLayout>(ViewIds.feedButtonsLinearLayout).visibility = View.VISIBLE

                for (button in feedButtons) {
                    // Each lambda captures its own button, so the listener gets the exact
                    // FeedItemButton tapped.
                    addButton(inflater, button.text) {
                        listenerRef.get()?.onButtonClick(adapterPosition, button)
                    }
                }
            }

            //special case: add button for the "welcome" card.
            if (item.itemType === FeedItemType.WELCOME) {
                itemView.findViewById<LinearLayout>(ViewIds.feedButtonsLinearLayout).visibility = View.VISIBLE

                // Added after the item's own buttons, so it is always last.
                addButton(inflater, "LEARN MORE ABOUT ACME") { listenerRef.get()?.onLearnMoreClick(adapterPosition) }
            }
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.feedButtonsLinearLayout).visibility = View.GONE
        }
    }

    private fun addButton(inflater: LayoutInflater, text: String, callback: (View) -> Unit) {
        // The parent only supplies layout params during inflation. Because attachToRoot is false,
        // the view stays unattached until it is added to the button container below.
        val button = inflater.inflate(
            R.layout.view_feed_item_button, itemView.findViewById<LinearLayout>(ViewIds.mainContentLinearLayout), false
        ) as Button
        button.text = text
        button.setOnClickListener(callback)

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Each button is full width, and topMargin puts 20 raw pixels above it.
        params.topMargin = 20

        itemView.findViewById<LinearLayout>(ViewIds.feedButtonsLinearLayout).addView(button, params)
    }
}
