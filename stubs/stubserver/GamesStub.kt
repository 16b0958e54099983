// Stub server part that stands in for the games API (device registration, sessions, play logs).
// It issues installations and sessions and checks the X-AUTH-TOKEN header of each call the way the
// real service signs them: "AG_V1 " + Base64(hex(HMAC-SHA1(secret key, "iid=<id>[;sid=<id>]"))).
package stubserver

import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GamesStub {

    /** installation id -> secret key */
    private val installations = ConcurrentHashMap<String, String>()
    /** session token -> installation id */
    private val sessions = ConcurrentHashMap<String, String>()
    /** play id -> play body */
    private val openPlays = ConcurrentHashMap<String, JsonObject>()

    val registeredDevices = CopyOnWriteArrayList<JsonObject>()
    val startedSessions = CopyOnWriteArrayList<JsonObject>()
    val playsStarted = CopyOnWriteArrayList<JsonObject>()
    val playsEnded = CopyOnWriteArrayList<JsonObject>()
    val applicationIds = CopyOnWriteArrayList<String>()

    /** When set, the next play-start log is answered with this status instead of being processed. */
    @Volatile
    var nextPlayStatus: Int? = null

    /** Forgets every session, as after a server restart: session tokens are no longer accepted. */
    fun expireSessions() = sessions.clear()

    fun handle(request: StubRequest): StubReply? {
        request.header("X-APPLICATION-ID")?.let { applicationIds += it }
        return when (request.path) {
            "/auth/registerdevice/" -> registerDevice(request)
            "/auth/startsession/" -> startSession(request)
            "/game/countryradios/log/play" ->
                nextPlayStatus?.let { nextPlayStatus = null; StubReply(it) } ?: logCall(request) { playStarted(it) }
            "/game/countryradios/log/playended" -> logCall(request) { playEnded(it) }
            else -> null
        }
    }

    private fun registerDevice(request: StubRequest): StubReply {
        val body = request.json()
        if (!body.has("device_udid") || !body.has("app_id")) return StubReply(400)
        registeredDevices += body
        val installationId = UUID.randomUUID().toString()
        val secretKey = UUID.randomUUID().toString().replace("-", "")
        installations[installationId] = secretKey
        return StubReply.json(JsonObject().apply {
            addProperty("InstallationID", installationId)
            addProperty("SecretKey", secretKey)
        })
    }

    private fun startSession(request: StubRequest): StubReply {
        val token = request.header("X-AUTH-TOKEN") ?: return StubReply(401)
        val installationId = installations.entries
            .firstOrNull { token(it.value, "iid=${it.key}") == token }?.key
            ?: return StubReply(401)
        startedSessions += request.json()
        val sessionId = UUID.randomUUID().toString()
        sessions[token(installations.getValue(installationId), "iid=$installationId;sid=$sessionId")] =
            installationId
        return StubReply.json(JsonObject().apply { addProperty("SessionID", sessionId) })
    }

    private fun logCall(request: StubRequest, process: (JsonObject) -> StubReply): StubReply {
        val token = request.header("X-AUTH-TOKEN")
        if (token == null || !sessions.containsKey(token)) return StubReply(401)
        return process(request.json())
    }

    private fun playStarted(body: JsonObject): StubReply {
        playsStarted += body
        val id = UUID.randomUUID().toString()
        openPlays[id] = body
        return StubReply.json(JsonObject().apply {
            addProperty("success", true)
            addProperty("id", id)
        })
    }

    private fun playEnded(body: JsonObject): StubReply {
        val known = openPlays.remove(body.get("id")?.asString ?: "") != null
        if (known) playsEnded += body
        return StubReply.json(JsonObject().apply { addProperty("success", known) })
    }

    private fun token(secretKey: String, message: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secretKey.toByteArray(Charsets.US_ASCII), "HmacSHA1"))
        val hex = mac.doFinal(message.toByteArray(Charsets.US_ASCII)).joinToString("") { "%02x".format(it) }
        return "AG_V1 " + Base64.getEncoder().encodeToString(hex.toByteArray(Charsets.US_ASCII))
    }
}
