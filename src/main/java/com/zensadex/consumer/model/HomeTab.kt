/*
 * Enumerates four home tabs: feed, my events, more events, profile.
 */
package com.zensadex.consumer.model

enum class HomeTab {
    FEED,
    MY_EVENTS,
    MORE_EVENTS,
    PROFILE
}
