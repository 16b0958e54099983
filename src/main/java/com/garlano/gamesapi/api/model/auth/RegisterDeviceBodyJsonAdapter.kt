/*
 * Converts RegisterDeviceBody to and from JSON with Moshi's streaming reader and writer. Reading
 * matches each key against a fixed option list by index, passes values to one shared String
 * adapter, and rejects null or absent properties. Writing emits the four keys in a fixed order.
 */
package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RegisterDeviceBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RegisterDeviceBody>() {
  /**
   * selectName returns a key's index in this list, so this order must match the branches in
   * fromJson: app_version is 0 and app_id is 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_version", "app_platform",
      "device_udid", "app_id")

  /**
   * One String adapter reads and writes all four properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "appVersion")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RegisterDeviceBody").append(')')
    }

  override fun fromJson(reader: JsonReader): RegisterDeviceBody {
    var appVersion: String? = null
    var platform: String? = null
    var deviceID: String? = null
    var appID: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Keys not in options give -1 and are skipped with their value; a repeated key overwrites
      // the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          appVersion = stringAdapter.fromJson(reader)
          // An explicit JSON null fails at once, and the error names both the Kotlin property and
          // the JSON key.
          if (appVersion == null) {
            throw Util.unexpectedNull("appVersion", "app_version", reader)
          }
        }
        1 -> {
          platform = stringAdapter.fromJson(reader)
          if (platform == null) {
            throw Util.unexpectedNull("platform", "app_platform", reader)
          }
        }
        2 -> {
          deviceID = stringAdapter.fromJson(reader)
          if (deviceID == null) {
            throw Util.unexpectedNull("deviceID", "device_udid", reader)
          }
        }
        3 -> {
          appID = stringAdapter.fromJson(reader)
          if (appID == null) {
            throw Util.unexpectedNull("appID", "app_id", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties still null here never appeared; for example, an object holding only app_version
    // throws missingProperty for platform.
    return RegisterDeviceBody(
        appVersion ?: throw Util.missingProperty("appVersion", "app_version", reader),
        platform ?: throw Util.missingProperty("platform", "app_platform", reader),
        deviceID ?: throw Util.missingProperty("deviceID", "device_udid", reader),
        appID ?: throw Util.missingProperty("appID", "app_id", reader)
    )
  }

  /**
   * The output key order is always the same, whatever order the object was read in; a null value
   * throws unless the adapter is wrapped with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: RegisterDeviceBody?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_version")
    stringAdapter.toJson(writer, value.appVersion)
    writer.name("app_platform")
    stringAdapter.toJson(writer, value.platform)
    writer.name("device_udid")
    stringAdapter.toJson(writer, value.deviceID)
    writer.name("app_id")
    stringAdapter.toJson(writer, value.appID)
    writer.endObject()
  }
}
