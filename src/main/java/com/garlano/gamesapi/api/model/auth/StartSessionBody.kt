package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body parameters sent when starting a session.
 */
@JsonClass(generateAdapter = true)
public data class StartSessionBody(
  @Json(name = "network_status") val networkStatus: String,
  @Json(name = "locale") val locale: String,
  @Json(name = "device_model") val deviceModel: String,
  @Json(name = "device_vendor") val deviceVendor: String,
  @Json(name = "os_version") val osVersion: Int,
  @Json(name = "os_name") val osName: String,
  @Json(name = "screen_width") val screenWidth: Int,
  @Json(name = "screen_height") val screenHeight: Int
)
