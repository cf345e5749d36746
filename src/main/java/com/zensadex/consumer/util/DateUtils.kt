/*
 * Formats Date values as text in fixed US-English patterns and shifts dates by Calendar fields.
 * Most formatters go through toStringWithPattern with a zone chosen by the caller. The ISO
 * formatter, add and the minutes check use the JVM default zone instead.
 */
package com.zensadex.consumer.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.toStringWithPattern(pattern: String, zone: TimeZone?): String {
    // Locale.US keeps month names and AM/PM in English whatever the device locale is. A new
    // formatter is built on each call, so no SimpleDateFormat instance is shared.
    val simpleDateFormat = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = zone
    }
    return simpleDateFormat.format(this)
}

fun Date.formatInDateAtTimeFormat(zone: TimeZone?): String {
    return toStringWithPattern("MMM d, yyyy 'at' h:mm a", zone)
}

fun Date.formatInLongDateTimeFormat(zone: TimeZone?): String {
    return toStringWithPattern("MMMM d, yyyy, h:mm a", zone)
}

fun Date.formatTimeInLongFormat(zone: TimeZone?): String {
    return toStringWithPattern("h:mm a, MMMM d, yyyy", zone)
}

fun Date.formatInVeryShortDateFormat(): String {
    // The zone is fixed to UTC, so near midnight the day shown can differ from the local day.
    return toStringWithPattern("MMM d", TimeZone.getTimeZone("UTC"))
}

fun Date.formatInShortDateShortTimeFormat(zone: TimeZone?,
                                            separator: String = "@"): String {
    val shortDate = "M/d/yy"
    // Minutes are left out when the time is on the hour
    val shortTime = if (minutes == 0) "h" else "h:mm"
    val ampm = "a"

    // The pattern comes out as "M/d/yy @ h:mma" (or "h" alone), so 3:05 PM prints as "3:05PM" and
    // 3:00 PM prints as "3PM".
    val pattern = "$shortDate $separator $shortTime$ampm"
    return toStringWithPattern(pattern, zone)
}

fun Date.formatIso8601(): String {
    // Z writes the zone offset without a colon, for example -0500.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
    return simpleDateFormat.format(this)
}

fun Date.add(field: Int, amount: Int): Date {
    // getInstance uses the default zone, so day-based fields roll over at local midnight, and a
    // negative amount moves the date back.
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = this.time
    calendar.add(field, amount)
    return calendar.time
}

fun Date.subtractHours(hours: Int): Date {
    return this.add(Calendar.HOUR_OF_DAY, -hours)
}

val Date.isInFuture: Boolean
    get() = after(Date())
