/*
 * Reads and writes CustomPerk as a JSON object, with one String adapter shared by the six text
 * fields and a List<Int> adapter for the tier ids. fromJson matches keys against a fixed option
 * table and stores each value in a nullable local. It builds the perk only after the object
 * closes, so it fails in two separate ways: an explicit JSON null fails at once, and an absent key
 * fails at construction. toJson writes all seven keys in a fixed order.
 */
package com.zensadex.consumer.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CustomPerkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CustomPerk>() {
    /**
     * Positions 0 to 6 are the indices selectName returns and that the branches in fromJson use;
     * reordering one means reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
        "post_sale_description", "short_description", "prompt", "image_url", "colourful_icon_url",
        "tier_ids")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    /**
     * Int::class.javaObjectType gives java.lang.Integer, because a generic List cannot hold
     * primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "tierIds")

    /**
     * A null local means the key has not been seen yet; a repeated key simply overwrites the
     * earlier value.
     */
    override fun fromJson(reader: JsonReader): CustomPerk {
        var name: String? = null
        var postSaleDescription: String? = null
        var shortDescription: String? = null
        var prompt: String? = null
        var imageUrl: String? = null
        var colourfulIconUrl: String? = null
        var tierIds: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with value null is rejected here, and reader.path names
                // where in the document it happened.
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at ${reader.path}")
                1 -> postSaleDescription = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'postSaleDescription' was null at ${reader.path}")
                2 -> shortDescription = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'shortDescription' was null at ${reader.path}")
                3 -> prompt = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'prompt' was null at ${reader.path}")
                4 -> imageUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'imageUrl' was null at ${reader.path}")
                5 -> colourfulIconUrl = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'colourfulIconUrl' was null at ${reader.path}")
                // An empty array is accepted; only a null list is rejected.
                6 -> tierIds = listOfIntAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tierIds' was null at ${reader.path}")
                -1 -> {
                    // Unrecognised keys are skipped together with their full value, nested objects
                    // included, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in argument order, so when several keys are missing the error names the first
        // of them; for example, name is reported before tierIds.
        return CustomPerk(
            name = name ?: throw JsonDataException(
                "Required property 'name' missing at ${reader.path}"),
            postSaleDescription = postSaleDescription ?: throw JsonDataException(
                "Required property 'postSaleDescription' missing at ${reader.path}"),
            shortDescription = shortDescription ?: throw JsonDataException(
                "Required property 'shortDescription' missing at ${reader.path}"),
            prompt = prompt ?: throw JsonDataException(
                "Required property 'prompt' missing at ${reader.path}"),
            imageUrl = imageUrl ?: throw JsonDataException(
                "Required property 'imageUrl' missing at ${reader.path}"),
            colourfulIconUrl = colourfulIconUrl ?: throw JsonDataException(
                "Required property 'colourfulIconUrl' missing at ${reader.path}"),
            tierIds = tierIds ?: throw JsonDataException(
                "Required property 'tierIds' missing at ${reader.path}")
        )
    }

    /**
     * A null perk throws instead of writing anything; wrapping the adapter with nullSafe() makes
     * null come out as JSON null.
     */
    override fun toJson(writer: JsonWriter, perk: CustomPerk?) {
        if (perk == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, perk.name)
        writer.name("post_sale_description")
        stringAdapter.toJson(writer, perk.postSaleDescription)
        writer.name("short_description")
        stringAdapter.toJson(writer, perk.shortDescription)
        writer.name("prompt")
        stringAdapter.toJson(writer, perk.prompt)
        writer.name("image_url")
        stringAdapter.toJson(writer, perk.imageUrl)
        writer.name("colourful_icon_url")
        stringAdapter.toJson(writer, perk.colourfulIconUrl)
        // tier_ids is always written, as [] when the list is empty.
        writer.name("tier_ids")
        listOfIntAdapter.toJson(writer, perk.tierIds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CustomPerk)"
    }
}
