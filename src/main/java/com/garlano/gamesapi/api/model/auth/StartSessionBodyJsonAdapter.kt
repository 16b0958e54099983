/*
 * Reads and writes the eight-field snake_case JSON form of StartSessionBody. One shared String
 * adapter serves the five text fields, and one Int adapter serves os_version, screen_width and
 * screen_height. fromJson fills a nullable local per field in whatever key order the input uses
 * and skips unknown keys. Only after the object closes does it call the constructor, so every
 * field is required. toJson emits all eight keys in declaration order.
 */
package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
public class StartSessionBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<StartSessionBody>() {
  /**
   * The indexes follow this order, so the when branches 0 to 7 must stay aligned with it; for
   * example, os_version is 4 and screen_height is 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("network_status", "locale",
      "device_model", "device_vendor", "os_version", "os_name", "screen_width", "screen_height")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "networkStatus")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "osVersion")

  /**
   * 38 is the exact length: 21 for the prefix, 16 for StartSessionBody and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("StartSessionBody").append(')')
     }

  override fun fromJson(reader: JsonReader): StartSessionBody {
    var networkStatus: String? = null
    var locale: String? = null
    var deviceModel: String? = null
    var deviceVendor: String? = null
    var osVersion: Int? = null
    var osName: String? = null
    var screenWidth: Int? = null
    var screenHeight: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any known key throws unexpectedNull at once, naming both the property
        // and the JSON key, and a repeated key keeps its last value.
        0 -> networkStatus = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("networkStatus", "network_status", reader)
        1 -> locale = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("locale", "locale", reader)
        2 -> deviceModel = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceModel", "device_model", reader)
        3 -> deviceVendor = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("deviceVendor", "device_vendor", reader)
        4 -> osVersion = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("osVersion", "os_version", reader)
        5 -> osName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("osName", "os_name", reader)
        6 -> screenWidth = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("screenWidth", "screen_width", reader)
        7 -> screenHeight = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("screenHeight", "screen_height", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name keeps the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key never seen leaves its local null, and missingProperty throws for the first such
    // field in this order; for example, a body lacking both locale and os_name reports locale.
    return StartSessionBody(
        networkStatus = networkStatus ?: throw Util.missingProperty("networkStatus",
            "network_status", reader),
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        deviceModel = deviceModel ?: throw Util.missingProperty("deviceModel", "device_model",
            reader),
        deviceVendor = deviceVendor ?: throw Util.missingProperty("deviceVendor", "device_vendor",
            reader),
        osVersion = osVersion ?: throw Util.missingProperty("osVersion", "os_version", reader),
        osName = osName ?: throw Util.missingProperty("osName", "os_name", reader),
        screenWidth = screenWidth ?: throw Util.missingProperty("screenWidth", "screen_width",
            reader),
        screenHeight = screenHeight ?: throw Util.missingProperty("screenHeight", "screen_height",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StartSessionBody?) {
    // Null input is rejected here, and wrapping this adapter with nullSafe() lets null be written
    // as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("network_status")
    stringAdapter.toJson(writer, value_.networkStatus)
    writer.name("locale")
    stringAdapter.toJson(writer, value_.locale)
    writer.name("device_model")
    stringAdapter.toJson(writer, value_.deviceModel)
    writer.name("device_vendor")
    stringAdapter.toJson(writer, value_.deviceVendor)
    writer.name("os_version")
    intAdapter.toJson(writer, value_.osVersion)
    writer.name("os_name")
    stringAdapter.toJson(writer, value_.osName)
    writer.name("screen_width")
    intAdapter.toJson(writer, value_.screenWidth)
    writer.name("screen_height")
    intAdapter.toJson(writer, value_.screenHeight)
    writer.endObject()
  }
}
