/*
 * Converts between a JSON object with one SessionID string key and StartSessionResponse, whose
 * sessionId is a lateinit property assigned after construction. Unknown keys are skipped when
 * reading.
 */
package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
public class StartSessionResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StartSessionResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("SessionID")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "sessionId")

  /**
   * 42 is 21 prefix characters plus 20 for StartSessionResponse plus 1 closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("StartSessionResponse").append(')')
     }

  override fun fromJson(reader: JsonReader): StartSessionResponse {
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sessionId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sessionId", "SessionID", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StartSessionResponse().apply {
        // When SessionID was absent, reading the uninitialized lateinit property throws
        // UninitializedPropertyAccessException, so such input fails here rather than with
        // missingProperty.
        this.sessionId = sessionId ?: this.sessionId
    }
  }

  override fun toJson(writer: JsonWriter, value_: StartSessionResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("SessionID")
    // Writing an instance whose sessionId was never set throws in the same way, after the name but
    // before the value is written.
    stringAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
