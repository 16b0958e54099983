package com.garlano.gamesapi.api.model.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Response received after starting a session.
 *
 * @property sessionId ID of the started session.
 */
@JsonClass(generateAdapter = true)
public class StartSessionResponse {
  /**
   * lateinit: reading before assignment throws UninitializedPropertyAccessException.
   */
  @Json(name = "SessionID")
  public lateinit var sessionId: String
}
