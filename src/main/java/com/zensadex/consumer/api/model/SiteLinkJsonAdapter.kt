/*
 * Maps SiteLink to and from a JSON object with title, link and show_on_mobile_app_tickets, each of
 * which must be present and non-null. Values collect in nullable locals while keys are scanned,
 * and unknown keys and their values are skipped. The SiteLink is built after endObject so that
 * absent keys can be detected.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class SiteLinkJsonAdapter(moshi: Moshi) : JsonAdapter<SiteLink>() {
  /**
   * The indices 0 to 2 that selectName returns follow this order and match the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options
      .of("title", "link", "show_on_mobile_app_tickets")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "showOnMobileAppTickets")

  override fun toString(): String = "GeneratedJsonAdapter(SiteLink)"

  override fun fromJson(reader: JsonReader): SiteLink {
    var title: String? = null
    var link: String? = null
    var showOnMobileAppTickets: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        1 -> link = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'link' was null at ${reader.path}")
        // The flag has no default: a missing key or an explicit null makes the whole link fail to
        // parse instead of becoming false.
        2 -> showOnMobileAppTickets = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'showOnMobileAppTickets' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SiteLink(
        title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
        link = link ?: throw JsonDataException("Required property 'link' missing at ${reader.path}"),
        showOnMobileAppTickets = showOnMobileAppTickets ?: throw JsonDataException("Required property 'showOnMobileAppTickets' missing at ${reader.path}")
    )
  }

  /**
   * Null input throws instead of writing JSON null; callers that need null wrap the adapter with
   * nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: SiteLink?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("link")
    stringAdapter.toJson(writer, value.link)
    writer.name("show_on_mobile_app_tickets")
    booleanAdapter.toJson(writer, value.showOnMobileAppTickets)
    writer.endObject()
  }
}
