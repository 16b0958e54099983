/*
 * Holds a stored device installation record and reports it stale whenever its saved app version
 * differs from the running one.
 */
package com.garlano.gamesapi.persistence

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameDeviceInstallation(
    @Json(name = "timestampMs") val timestampMs: Long,
    @Json(name = "appVersion") val appVersion: String,
    @Json(name = "installationId") val installationId: String,
    @Json(name = "secretKey") val secretKey: String,
) {

    /**
     * This is an exact string comparison, so a downgrade or "1.2" against "1.2.0" also counts as
     * needing an update.
     */
    fun needsUpdate(appVersion: String): Boolean =
        this.appVersion != appVersion
}
