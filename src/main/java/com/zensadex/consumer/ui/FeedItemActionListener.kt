/*
 * Callbacks that feed views invoke for taps on buttons, links, actions and browse prompts, some
 * passing the item's adapter position.
 */
package com.zensadex.consumer.ui

import com.zensadex.consumer.api.model.FeedItemButton

interface FeedItemActionListener {

    fun onButtonClick(position: Int, button: FeedItemButton)

    fun onUrlClick(url: String)

    fun onActionClick(position: Int)

    fun onNextEventClick()

    fun onLearnMoreClick(position: Int)

    fun onBrowseEventsClick()
}
