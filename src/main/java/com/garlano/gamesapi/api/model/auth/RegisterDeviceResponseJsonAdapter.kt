/*
 * Maps a JSON object with InstallationID and SecretKey string keys to and from a
 * RegisterDeviceResponse. fromJson gathers the known keys into locals and skips any others, then
 * fills a freshly built instance. toJson writes both keys in that fixed order.
 */
package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
public class RegisterDeviceResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RegisterDeviceResponse>() {
  /**
   * The order sets the indexes selectName returns: 0 for InstallationID, 1 for SecretKey and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("InstallationID", "SecretKey")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "installationId")

  /**
   * 44 is the exact result length: 21 characters for the prefix with its parenthesis, 22 for the
   * type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceResponse").append(')')
     }

  override fun fromJson(reader: JsonReader): RegisterDeviceResponse {
    var installationId: String? = null
    var secretKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws, and a repeated key overwrites the earlier value.
        0 -> installationId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("installationId", "InstallationID", reader)
        1 -> secretKey = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("secretKey", "SecretKey", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RegisterDeviceResponse().apply {
        // A key missing from the JSON leaves the property as the no-argument constructor set it.
        this.installationId = installationId ?: this.installationId
        this.secretKey = secretKey ?: this.secretKey
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterDeviceResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("InstallationID")
    stringAdapter.toJson(writer, value_.installationId)
    writer.name("SecretKey")
    stringAdapter.toJson(writer, value_.secretKey)
    writer.endObject()
  }
}
