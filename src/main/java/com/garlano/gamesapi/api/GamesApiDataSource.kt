/*
 * Turns play start and end events into mapped request bodies and posts them through LogService
 * with the current session token. authenticate has to succeed first: without a token, both send
 * methods throw a RuntimeException before any network call. sendPlayStarted returns the server's
 * id, and callers pass that id back to sendPlayEnded.
 */
package com.garlano.gamesapi.api

import com.garlano.gamesapi.api.session.SessionManager
import com.garlano.gamesapi.mappers.GamesApiMapper
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.repository.model.GameProgress
import retrofit2.HttpException

internal class GamesApiDataSource(
	private val service: GamesApi.LogService,
	private val mapper: GamesApiMapper,
	private val sessionManager: SessionManager) {

	suspend fun authenticate() {
		sessionManager.authenticate()
	}

	fun shouldIgnoreError(throwable: Throwable): Boolean = Companion.shouldIgnoreError(throwable)

	suspend fun sendPlayStarted(
		type: GamePlayableType,
		playableId: Long,
		success: Boolean,
		favorite: Boolean,
		progress: GameProgress): String {
		// The body is mapped before the token check, so the mapper runs even when the call then
		// fails for lack of a session.
		val body = mapper.logPlayStartedBody(
			sessionManager.deviceId,
			playableId,
			type,
			success,
			favorite,
			progress)
		val sessionToken = sessionManager.sessionToken
			?: throw RuntimeException("Not authenticated, can't send playStarted")
		val serverResponse = service.sendPlayStarted(sessionToken.token,
			body)
		return serverResponse.playStartedId
	}

	suspend fun sendPlayEnded(
		playStartedId: String,
		fromError: Boolean,
		progress: GameProgress) {
		val body = mapper.logPlayEndedBody(
			playStartedId,
			fromError,
			progress)
		val sessionToken = sessionManager.sessionToken
			?: throw RuntimeException("Not authenticated, can't send playStarted")
		service.sendPlayEnded(
			sessionToken.token,
			body)
	}

	companion object {

		// HTTP 418 responses from the server are treated as ignorable
		fun shouldIgnoreError(throwable: Throwable): Boolean {
			// An HttpException with status 418 gives true; any other status, such as 401, or any
			// other exception type, such as an IOException, gives false.
			return throwable is HttpException && throwable.code() == 418
		}
	}
}
