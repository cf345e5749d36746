package com.zensadex.consumer.model

import java.util.Date

/**
 * Holds ID for event and timestamp of event feeds / user seats that are uniquely identifying for
 * use in a paged list.
 */
data class FeedItemKey(val lastId: Long?, val lastDateTime: Date?)
