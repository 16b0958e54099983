/*
 * Converts PlayEndedBody to and from a JSON object with keys id, ended_from_error, play_time and
 * background_time. The options table fixes each key's index. fromJson matches keys against those
 * indexes while streaming values into nullable locals, and after the object closes each local must
 * be set or a missing-property error is thrown. toJson writes the four keys in that same order,
 * using the delegate adapters fetched from Moshi once at construction.
 */
package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PlayEndedBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PlayEndedBody>() {
    /**
     * Index order here must match the when branches in fromJson: 0 is id, 1 ended_from_error, 2
     * play_time, 3 background_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "ended_from_error",
            "play_time", "background_time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "playStartedId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "fromError")

    /**
     * One Long adapter serves both time fields, so play_time and background_time are read and
     * written the same way.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "playTimeSeconds")

    /**
     * Capacity 35 is the exact length of the result: 21 characters for the prefix with its opening
     * parenthesis, 13 for the class name and 1 for the closing parenthesis.
     */
    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("PlayEndedBody").append(')') }

    public override fun fromJson(reader: JsonReader): PlayEndedBody? {
        var playStartedId: String? = null
        var fromError: Boolean? = null
        var playTimeSeconds: Long? = null
        var playTimeBackgroundSeconds: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order, and a repeated key overwrites the earlier value. An
            // explicit JSON null for any known key throws at once rather than counting as absent.
            when (reader.selectName(options)) {
                0 ->
                    playStartedId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playStartedId", "id",
                            reader)
                1 ->
                    fromError = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromError",
                            "ended_from_error", reader)
                2 ->
                    playTimeSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playTimeSeconds",
                            "play_time", reader)
                3 ->
                    playTimeBackgroundSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("playTimeBackgroundSeconds",
                            "background_time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in field order. For {"id":"a","play_time":5,"x":1}, the unknown
        // x is skipped and the error names fromError first.
        return PlayEndedBody(
            playStartedId = playStartedId ?: throw Util.missingProperty("playStartedId", "id", reader),
            fromError = fromError ?: throw Util.missingProperty("fromError", "ended_from_error",
                    reader),
            playTimeSeconds = playTimeSeconds ?: throw Util.missingProperty("playTimeSeconds",
                    "play_time", reader),
            playTimeBackgroundSeconds = playTimeBackgroundSeconds ?: throw Util.missingProperty("playTimeBackgroundSeconds",
                    "background_time", reader)
        )
    }

    /**
     * Null input is rejected instead of being written as JSON null, so callers that need nulls
     * must use the nullSafe wrapper.
     */
    public override fun toJson(writer: JsonWriter, value_: PlayEndedBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.playStartedId)
        writer.name("ended_from_error")
        booleanAdapter.toJson(writer, value_.fromError)
        writer.name("play_time")
        longAdapter.toJson(writer, value_.playTimeSeconds)
        writer.name("background_time")
        longAdapter.toJson(writer, value_.playTimeBackgroundSeconds)
        writer.endObject()
    }
}
