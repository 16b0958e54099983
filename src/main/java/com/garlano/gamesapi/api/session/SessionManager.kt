/*
 * Keeps a device id, a registered device installation and a session token in the default shared
 * preferences, with the last two stored as Moshi JSON, and renews them through the auth service.
 * authenticate runs behind a mutex and first registers the device, reusing the stored installation
 * unless its app version needs an update. It then starts a session whose token is computed from
 * the installation's secret key, installation id and the returned session id. Saving an
 * installation that differs from the stored one clears the token, and assigning a device id clears
 * both.
 */
package com.garlano.gamesapi.api.session

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.gamesapi.api.GamesApi
import com.garlano.gamesapi.api.auth.ApiAuthUtils
import com.garlano.gamesapi.mappers.GamesApiMapper
import com.garlano.gamesapi.persistence.GameDeviceInstallation
import com.garlano.gamesapi.persistence.GameSessionToken
import com.garlano.gamesapi.udid.DeviceIdGenerator
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

private fun createMoshi(): Moshi {
    return Moshi.Builder().build()
}

internal class SessionManager(
    application: Application,
    private val idGenerator: DeviceIdGenerator,
    private val authService: GamesApi.AuthService,
    private val mapper: GamesApiMapper,
    private val appVersion: String,
) {

    private val sharedPrefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application)
    }

    private val moshi by lazy {
        createMoshi()
    }

    @OptIn(ExperimentalStdlibApi::class)
    private inline fun <reified T> Moshi.fromJson(json: String): T? {
        return adapter<T>().fromJson(json)
    }

    @OptIn(ExperimentalStdlibApi::class)
    private inline fun <reified T> Moshi.toJson(value: T): String {
        return adapter<T>().toJson(value)
    }

    /**
     * Decoded from preferences on every read, so it reflects the latest write, and it is null when
     * nothing is stored.
     */
    val deviceInstallation: GameDeviceInstallation?
        get() {
            return sharedPrefs.getString(KEY_DEVICE_INSTALLATION, null)?.let {
                moshi.fromJson<GameDeviceInstallation?>(it)
            }
        }

    val sessionToken: GameSessionToken?
        get() {
            return sharedPrefs.getString(KEY_SESSION_TOKEN, null)?.let {
                moshi.fromJson<GameSessionToken?>(it)
            }
        }

    private val authMutex = Mutex()

    var deviceId: String
        /**
         * Any stored installation and token belonged to the previous id, so both are dropped
         * together with the id change.
         */
        private set(deviceId) {
            val editor = sharedPrefs.edit()
            editor.putString(KEY_DEVICE_ID, deviceId)
            editor.putString(KEY_DEVICE_INSTALLATION, null)
            editor.putString(KEY_SESSION_TOKEN, null)
            // apply updates the in-memory preferences at once, so the following reads see the new
            // values before the disk write ends.
            editor.apply()
        }
        get() {
            // On the first read, a generated id is saved through the setter, which also clears any
            // installation and token left over.
            return sharedPrefs.getString(KEY_DEVICE_ID, null) ?: idGenerator.generateId().also {
                this.deviceId = it
            }
        }

    suspend fun authenticate(force: Boolean = false): Result<Unit> {
        // Read before taking the lock, so a different token inside means another caller refreshed
        // while this one waited.
        val oldSessionToken = sessionToken
        return authMutex.withLock {
            // runCatching and withLock are inline, so the return below exits authenticate, and a
            // decoding error just falls through to the full refresh.
            runCatching {
                val currentSessionToken = sessionToken
                if (oldSessionToken?.token != currentSessionToken?.token) {
                    // That was done by another thread
                    val currentInstallation = deviceInstallation
                    // The early exit needs both the installation and the token to still be fresh,
                    // otherwise the normal steps run again.
                    if (currentInstallation != null && !currentInstallation.needsUpdate(appVersion) &&
                        (currentSessionToken != null && !currentSessionToken.needsRefresh()) ) {
                        return Result.success(Unit)
                    }
                }
            }

            // Failures come back as Result.failure instead of being thrown, and no session is
            // started if registration fails.
            val installationResult = runCatching { registerDevice() }
            if (installationResult.isFailure) {
                return Result.failure(installationResult.exceptionOrNull()!!)
            }

            // force only skips reuse of the stored token, because the installation is still reused
            // when current.
            val sessionTokenResult = runCatching { startSession(force) }
            if (sessionTokenResult.isFailure) {
                return Result.failure(sessionTokenResult.exceptionOrNull()!!)
            }

            return Result.success(Unit)
        }
    }

    private suspend fun registerDevice(): GameDeviceInstallation {
        // An unreadable stored installation is treated like a missing one and leads to a new
        // registration.
        runCatching {
            val installation = deviceInstallation
            if (installation != null && !installation.needsUpdate(appVersion)) {
                return installation
            }
        }

        val body = mapper.registerDeviceBody(deviceId)
        val response = authService.registerDevice(body)

        val newInstallation = GameDeviceInstallation(
            System.currentTimeMillis(),
            appVersion,
            response.installationId,
            response.secretKey,
        )
        // The installation is saved before it is returned, because startSession reads it back from
        // preferences.
        setDeviceInstallation(newInstallation)
        return newInstallation
    }

    private suspend fun startSession(force: Boolean): GameSessionToken {
        if (!force) {
            runCatching {
                sessionToken?.let {
                    if (!it.needsRefresh()) {
                        return it
                    }
                }
            }
        }

        // Set by registerDevice just before this call; if it is missing, the exception is caught
        // by authenticate's runCatching.
        val deviceInstallation = deviceInstallation!!
        val deviceToken = ApiAuthUtils.computeDeviceToken(deviceInstallation.secretKey, deviceInstallation.installationId)

        val body = mapper.startSessionBody()
        val response = authService.startSession(deviceToken, body)

        val sessionToken = ApiAuthUtils.computeSessionToken(
            deviceInstallation.secretKey,
            deviceInstallation.installationId,
            response.sessionId)
        val session = GameSessionToken(System.currentTimeMillis(), sessionToken)
        setSessionToken(session)
        return session
    }

    private fun setDeviceInstallation(deviceInstallation: GameDeviceInstallation) {
        val editor = sharedPrefs.edit()
        editor.putString(KEY_DEVICE_INSTALLATION, moshi.toJson(deviceInstallation))
        // The pending edit is not visible until apply, so this still reads the old stored
        // installation.
        if (!isSame(this.deviceInstallation, deviceInstallation)) {
            Timber.d("Old session token is no longer valid.")
            editor.putString(KEY_SESSION_TOKEN, null)
        }
        editor.apply()
    }

    private fun setSessionToken(sessionToken: GameSessionToken) {
        val editor = sharedPrefs.edit()
        editor.putString(KEY_SESSION_TOKEN, moshi.toJson(sessionToken))
        editor.apply()
    }

    private fun isSame(stored: GameDeviceInstallation?, updated: GameDeviceInstallation): Boolean {
        // Matching ignores the timestamp, so a stored value with the same version, id and key but
        // an older time counts as the same, and a null stored value never does.
        return stored?.copy(timestampMs = updated.timestampMs) == updated
    }

    companion object {
        private const val KEY_DEVICE_INSTALLATION = "GAME_APP_DEVICE_INSTALLATION"
        private const val KEY_SESSION_TOKEN = "GAME_APP_SESSION_TOKEN"
        private const val KEY_DEVICE_ID = "GAME_APP_DEVICE_ID"
    }
}
