/*
 * Lists the three ways of entry: entrance, Uber or parking.
 */
package com.zensadex.consumer.model

enum class EntryMethod {
    ENTRANCE,
    UBER,
    PARKING
}
