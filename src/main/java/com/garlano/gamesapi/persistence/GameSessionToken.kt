/*
 * Holds a session token with the time it was saved and says when it should be fetched again.
 */
package com.garlano.gamesapi.persistence

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameSessionToken(
    @Json(name = "timestampMs") val timestampMs: Long,
    @Json(name = "token") val token: String,
) {

    /**
     * The threshold is 23 × 60 × 60 × 1000 = 82,800,000 ms after saving. A clock set backwards
     * gives a negative age and returns false.
     */
    fun needsRefresh(): Boolean =
        System.currentTimeMillis() - timestampMs >= (23 * 60 * 60 * 1000)
}
