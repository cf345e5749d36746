/*
 * Holds one analytics record, comparing and hashing all four fields so that equal records also
 * hash alike, and prints itself as a flat JSON-style object.
 */
package com.zensadex.consumer.model

import com.zensadex.consumer.util.formatIso8601
import java.util.Date

class AnalyticsEvent(private val userId: Int, private val eventId: Long, private val userTime: Date, private  val tag: String?) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AnalyticsEvent) return false

    if (userId != other.userId) return false
    if (eventId != other.eventId) return false
    if (userTime != other.userTime) return false
    if (tag != other.tag) return false

    return true
  }

  override fun hashCode(): Int {
    var result = userId
    result = 31 * result + eventId.hashCode()
    result = 31 * result + userTime.hashCode()
    result = 31 * result + (tag?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    val mapData = mutableMapOf<String, Any>(
      "user_id" to userId,
      "event_id" to eventId,
      "source" to "android",
      "user_time" to userTime.formatIso8601()
    )

    if (tag != null) {
      mapData.put("tag", tag)
    }

    // Every value is quoted and the keys keep the order they were added, so user 7, event 42 and
    // no tag give {"user_id":"7", "event_id":"42", "source":"android", "user_time":"..."}.
    return mapData.map { "\"${it.key}\":\"${it.value}\"" }.joinToString(", ", "{", "}")
  }
}
