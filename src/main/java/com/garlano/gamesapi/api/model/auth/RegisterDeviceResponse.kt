/*
 * Device registration reply; Moshi fills both properties from capitalised keys, and reading one
 * before assignment throws.
 */
package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RegisterDeviceResponse {
    @Json(name = "InstallationID")
    lateinit var installationId: String

    @Json(name = "SecretKey")
    lateinit var secretKey: String
}
