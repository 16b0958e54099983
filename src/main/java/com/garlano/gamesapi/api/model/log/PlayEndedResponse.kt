/*
 * Response holding only a required success flag read from the key success.
 */
package com.garlano.gamesapi.api.model.log

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayEndedResponse(
    @Json(name = "success") val success: Boolean
)
