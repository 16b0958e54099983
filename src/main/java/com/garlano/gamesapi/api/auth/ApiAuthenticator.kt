package com.garlano.gamesapi.api.auth

import com.garlano.gamesapi.api.GamesApi
import com.garlano.gamesapi.api.session.SessionManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

/**
 * This [Authenticator] re-authenticates the session when a request that carried
 * an auth token is challenged, and retries it with the new session token.
 */
internal class ApiAuthenticator(
    private val sessionManager: SessionManager,
    private val crashLogMessage: (String) -> Unit = { FirebaseCrashlytics.getInstance().log(it) },
    private val crashReportException: (Throwable) -> Unit = { FirebaseCrashlytics.getInstance().recordException(it) }
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        // Don't try to authenticate if the request didn't require authentication
        if (!response.needsAuthentication())
            return null

        // Limit the maximum amount of authentication attempts
        if (response.priorResponseCount() >= 3) {
            // The count includes this response, so the third challenge in a chain gives up: at
            // most two retries follow the original request.
            Timber.e("Exceeded max number of authentication attempts")
            response.reportAuthFailure()
            return null
        }

        // Authenticate on-demand and discard the request on failure
        runBlocking {
            // runBlocking holds the OkHttp thread until authentication finishes, so retries wait
            // for the new session.
            return@runBlocking sessionManager.authenticate(force = true)
        }.onFailure { error ->
            Timber.e(error, "Fatal error while authenticating, discarding request")
            // This returns from authenticate itself, not the lambda, so the challenge response
            // reaches the caller unchanged.
            return null
        }

        // Return the request with session auth token
        val token = sessionManager.sessionToken!!
        crashLogMessage("Will re-authenticate user with new session token")
        // The retry copies the original request; only X-AUTH-TOKEN is replaced.
        return response.request.withAuthToken(token.token)
    }

    private fun Response.reportAuthFailure() {
        val codes = priorResponseHttpCodes()
        crashLogMessage("Failed authentication with codes: ${codes.joinToString()}")
        crashReportException(RuntimeException("Exceeded max number of authentication attempts (3)"))
    }

    // Only requests that already carried a token are retried; unauthenticated calls get their
    // response as is.
    private fun Response.needsAuthentication() = request.header(GamesApi.HEADER_AUTH_TOKEN) != null

    private fun Request.withAuthToken(token: String): Request = newBuilder()
        .header(GamesApi.HEADER_AUTH_TOKEN, token)
        .build()

    // Length of the response chain including this one: a response with no prior response counts as
    // 1.
    private fun Response.priorResponseCount(): Int {
        var result = 1
        var response: Response? = priorResponse
        while (response != null) {
            result++
            response = response.priorResponse
        }
        return result
    }

    // Codes are listed newest first, starting with this response.
    private fun Response.priorResponseHttpCodes(): List<Int> {
        val result = mutableListOf<Int>()

        result.add(this.code)

        var response: Response? = this.priorResponse
        while (response != null) {
            result.add(response.code)
            response = response.priorResponse
        }

        return result
    }

}
