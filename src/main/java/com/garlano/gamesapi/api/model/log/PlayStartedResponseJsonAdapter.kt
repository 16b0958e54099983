/*
 * Converts between JSON objects and PlayStartedResponse, mapping the "success" key to success and
 * the "id" key to playStartedId. fromJson reads keys in any order into nullable locals, skips
 * unknown keys, and then builds the response. It fails if either key is absent or holds null.
 * toJson writes both keys in a fixed order.
 */
package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PlayStartedResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PlayStartedResponse>() {

    /**
     * The position in this list is what selectName returns: 0 for success, 1 for id, and -1 for
     * any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "playStartedId")

    override fun fromJson(reader: JsonReader): PlayStartedResponse {
        var success: Boolean? = null
        var playStartedId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                1 -> playStartedId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playStartedId", "id",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are caught only here, after the whole object is read, and a repeated key
        // keeps its last value.
        return PlayStartedResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                playStartedId = playStartedId ?: throw Util.missingProperty("playStartedId", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlayStartedResponse?) {
        // A null value is rejected before any output is written, rather than being written as JSON
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("id")
        stringAdapter.toJson(writer, value_.playStartedId)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("PlayStartedResponse").append(')')
    }
}
