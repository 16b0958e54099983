/*
 * Converts GameDeviceInstallation to and from a flat JSON object with Moshi, using one Long
 * adapter and one String adapter obtained from the Moshi instance at construction. Reading matches
 * each key by index against a fixed options table, keeps the last value for a repeated key, and
 * skips unknown keys. It builds the object only after the closing brace, once all four fields have
 * been found. Writing emits the four keys in a fixed order.
 */
package com.garlano.gamesapi.persistence

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GameDeviceInstallationJsonAdapter(moshi: Moshi) : JsonAdapter<GameDeviceInstallation>() {

    /**
     * Order matters here, because selectName returns a position in this list and indexes 0 through
     * 3 must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "timestampMs", "appVersion", "installationId", "secretKey"
    )

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "timestampMs")

    /**
     * A single String adapter serves appVersion, installationId and secretKey.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "appVersion")

    override fun toString(): String =
        "GeneratedJsonAdapter(GameDeviceInstallation)"

    override fun fromJson(reader: JsonReader): GameDeviceInstallation {
        var timestampMs: Long? = null
        var appVersion: String? = null
        var installationId: String? = null
        var secretKey: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any field fails at once with unexpectedNull, before the
                // missing-field check is ever reached.
                0 -> timestampMs = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("timestampMs", "timestampMs", reader)
                1 -> appVersion = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appVersion", "appVersion", reader)
                2 -> installationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("installationId", "installationId", reader)
                3 -> secretKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("secretKey", "secretKey", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that was never seen, for example in an object lacking secretKey, throws
        // missingProperty here. The first absent field in this order is the one reported.
        return GameDeviceInstallation(
            timestampMs = timestampMs ?: throw Util.missingProperty("timestampMs", "timestampMs", reader),
            appVersion = appVersion ?: throw Util.missingProperty("appVersion", "appVersion", reader),
            installationId = installationId ?: throw Util.missingProperty("installationId", "installationId", reader),
            secretKey = secretKey ?: throw Util.missingProperty("secretKey", "secretKey", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GameDeviceInstallation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timestampMs")
        longAdapter.toJson(writer, value.timestampMs)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("installationId")
        stringAdapter.toJson(writer, value.installationId)
        writer.name("secretKey")
        stringAdapter.toJson(writer, value.secretKey)
        writer.endObject()
    }
}
