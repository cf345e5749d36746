/*
 * Shows one discovery item as a card with a title, a subtitle and an image, and opens the item's
 * link in an ACTION_VIEW intent when the image or the tickets button is tapped. The creator must
 * assign eventDiscoveryItem before the fragment's view is created; the item is written to the
 * saved state bundle and read back in onCreate, so a recreated fragment binds the same item in
 * onViewCreated.
 */
package com.zensadex.consumer.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zensadex.consumer.R
import com.zensadex.consumer.api.model.EventDiscoveryItem
import com.zensadex.consumer.util.setImageFromUrl

class EventDiscoveryItemFragment : BaseFragment() {
    override fun getLayoutResId() = R.layout.fragment_event_discovery_item
    /**
     * Reading this before it is assigned or restored throws, so every code path that uses it runs
     * after onCreate.
     */
    lateinit var eventDiscoveryItem: EventDiscoveryItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment is rebuilt without the field set, so the saved item
        // replaces it, whether or not a view is created before the next save.
        if (savedInstanceState != null) {
            // The cast assumes the value saved under stateKey is an EventDiscoveryItem, which
            // onSaveInstanceState always writes.
            eventDiscoveryItem =
                savedInstanceState.getSerializable(stateKey) as EventDiscoveryItem
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved on every state save so that the restore in onCreate always finds it.
        outState.putSerializable(stateKey, eventDiscoveryItem)
    }

    /**
     * Save and restore use the same key, so changing it in only one place stops the restore from
     * finding the item.
     */
    private val stateKey = "EventDiscoveryItemFragment_EventDiscoveryItem"

    private fun bindViews() {
        val title: TextView = requireView().findViewById(R.id.eventDiscoveryItemTitle)
        title.text = eventDiscoveryItem.title
        val subtitle: TextView = requireView().findViewById(R.id.eventDiscoveryItemSubtitle)
        subtitle.text = eventDiscoveryItem.subtitle
        val image: ImageView = requireView().findViewById(R.id.eventDiscoveryItemImage)

        image.setImageFromUrl(eventDiscoveryItem.imageUrl)
        // One listener serves both views and reads the link when tapped, not when it is bound.
        val listener =View.OnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(eventDiscoveryItem.link)
            )
            startActivity(intent)
        }
        for (clickableView in arrayOf<View>(
            requireView().findViewById<Button>(R.id.eventDiscoveryGetTicketsButton),
            image
        )) {
            clickableView.setOnClickListener(listener)
        }
    }

}
