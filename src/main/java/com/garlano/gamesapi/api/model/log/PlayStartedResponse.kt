package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter reads JSON "id" into playStartedId.
 */
@JsonClass(generateAdapter = true)
data class PlayStartedResponse(
    // Indicates if the request was successful
    @Json(name = "success")
    val success: Boolean,

    // Play started id
    @Json(name = "id")
    val playStartedId: String
)
