/*
 * Converts a GameSessionToken to and from a JSON object with the fields timestampMs and token,
 * using Moshi's Long and String adapters. Reading accepts the fields in any order and skips
 * unknown names. It builds the token only after the object closes, and only if both fields were
 * present and non-null. Writing always emits both fields in a fixed order.
 */
package com.garlano.gamesapi.persistence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameSessionTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GameSessionToken>() {
    /**
     * Index order matters: selectName returns 0 for timestampMs and 1 for token, and the when
     * branches in fromJson depend on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timestampMs", "token")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(), "timestampMs"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "token"
    )

    override fun toString(): String {
        return "GeneratedJsonAdapter(GameSessionToken)"
    }

    override fun fromJson(reader: JsonReader): GameSessionToken {
        var timestampMs: Long? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known field throws at once rather than being stored. If a name
                // appears twice, the later value overwrites the earlier one.
                0 -> timestampMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestampMs", "timestampMs", reader)
                1 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                -1 -> {
                    // Unknown names yield -1, and both the name and its whole value, even a nested
                    // object, must be skipped so the reader lands on the next property.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing fields are checked only after endObject, so {"token":"a"} reads fully and then
        // fails on timestampMs.
        return GameSessionToken(
            timestampMs = timestampMs ?: throw Util.missingProperty("timestampMs", "timestampMs", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GameSessionToken?) {
        // Null values are rejected here; callers that need to write null must use nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestampMs")
        longAdapter.toJson(writer, value_.timestampMs)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
