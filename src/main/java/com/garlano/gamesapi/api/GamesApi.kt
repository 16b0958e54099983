/*
 * Declares the Retrofit interfaces for the games API: AuthService registers a device and starts a
 * session, and LogService reports when play starts and ends. Every call except device registration
 * sends a token in the X-AUTH-TOKEN header, and all paths are resolved against endpoint.
 */
package com.garlano.gamesapi.api

import com.garlano.gamesapi.api.model.auth.RegisterDeviceBody
import com.garlano.gamesapi.api.model.auth.RegisterDeviceResponse
import com.garlano.gamesapi.api.model.auth.StartSessionBody
import com.garlano.gamesapi.api.model.auth.StartSessionResponse
import com.garlano.gamesapi.api.model.log.PlayEndedBody
import com.garlano.gamesapi.api.model.log.PlayEndedResponse
import com.garlano.gamesapi.api.model.log.PlayStartedBody
import com.garlano.gamesapi.api.model.log.PlayStartedResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

object GamesApi {
	const val PRODUCTION_ENDPOINT = "https://games-api.garlano.com"
	/**
	 * The system property "gamesapi.endpoint" points the client at another server (tests, the stub
	 * server); without it the production endpoint is used.
	 */
	val endpoint: String get() = System.getProperty("gamesapi.endpoint", PRODUCTION_ENDPOINT)
	const val HEADER_AUTH_TOKEN = "X-AUTH-TOKEN"
	const val HEADER_APPLICATION_ID = "X-APPLICATION-ID"

	interface AuthService {

		@POST("auth/registerdevice/")
		suspend fun registerDevice(@Body body: RegisterDeviceBody): RegisterDeviceResponse

		@POST("auth/startsession/")
		suspend fun startSession(@Header(HEADER_AUTH_TOKEN) authToken: String,
					 @Body body: StartSessionBody): StartSessionResponse
	}

	interface LogService {

		/**
		 * These paths have no leading slash, so Retrofit appends them to the endpoint; a path
		 * starting with a slash would replace any path segment in the base URL.
		 */
		@POST("game/countryradios/log/play")
		suspend fun sendPlayStarted(@Header(HEADER_AUTH_TOKEN) authToken: String,
					 @Body body: PlayStartedBody): PlayStartedResponse

		@POST("game/countryradios/log/playended")
		suspend fun sendPlayEnded(@Header(HEADER_AUTH_TOKEN) authToken: String,
						@Body body: PlayEndedBody): PlayEndedResponse
	}
}
