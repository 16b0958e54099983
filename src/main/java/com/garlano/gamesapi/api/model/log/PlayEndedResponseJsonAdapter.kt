/*
 * Reads and writes PlayEndedResponse as a JSON object holding one boolean under the key success.
 * fromJson scans every key, keeps only success and skips the rest, then fails if success never
 * appeared. toJson writes exactly that one key.
 */
package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PlayEndedResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayEndedResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    /**
     * Capacity 39 equals the result's length: 21 for the prefix and its parenthesis, 17 for the
     * class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("PlayEndedResponse").append(')') }

    public override fun fromJson(reader: JsonReader): PlayEndedResponse? {
        var success: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit null for success throws immediately, while an absent key fails only
            // after endObject. Other keys are consumed by skipName and skipValue.
            when (reader.selectName(options)) {
                0 ->
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                            "success", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PlayEndedResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PlayEndedResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.endObject()
    }
}
