/*
 * Turns the gap between two dates into an approximate phrase, falling back to a short date-time
 * format when the gap is negative or over thirty days.
 */
package com.zensadex.consumer.util

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class RelativeTime {

    companion object {
        fun formatTimeAgo(fromTime: Date, toTime: Date): String {
            val difference = toTime.time - fromTime.time

            val differenceInMinutes = TimeUnit.MINUTES.convert(difference, TimeUnit.MILLISECONDS)

            // Ranges are tested in order, so 45 minutes gives "about 45 minutes ago", and 90
            // minutes truncates to 1 hour, giving "about an hour ago".
            return when (differenceInMinutes) {
                in 0..1 -> "about a minute ago"
                in 2..45 -> "about $differenceInMinutes minutes ago"
                in 45..1440 -> {
                    val hours = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS)
                    if (hours <= 1) "about an hour ago" else "about $hours hours ago"
                }
                in 1441..2520 -> "about a day ago"
                in 2520..43200 -> {
                    val days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)
                    "about $days days ago"
                }
                else -> fromTime.formatInShortDateShortTimeFormat(TimeZone.getDefault()) ?: "at an unknown time"
            }
        }
    }
}
