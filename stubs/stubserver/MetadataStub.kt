// Stub server part that stands in for the metadata API (MetadataAPI.java). Each request must carry
// "Authorization: HMAC <codename>:<device token>:<signature>", signed with the app's metadata
// secret over "<codename>:<device token>:<path and query>" (HMAC-SHA256, URL-safe Base64 without
// padding), for a device token the content API issued.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class MetadataStub(private val content: ContentStub, private val secret: String = SECRET) {

    companion object {
        /** The same value as the app's R.string.metadata_api_secret. */
        const val SECRET = "metadata-api-secret"
    }

    fun handle(request: StubRequest): StubReply? {
        if (request.path != "/v1/metadata-api/apps/metadata") return null
        val codename = request.param("app_codename")
        val parts = request.header("Authorization")?.removePrefix("HMAC ")?.split(":")
        if (parts == null || parts.size != 3 || parts[0] != codename || parts[1] !in content.deviceTokens ||
            parts[2] != sign("${parts[0]}:${parts[1]}:${request.path}?${request.query}")) return StubReply(401)

        val radioId = request.param("radio_ids")?.toLongOrNull()
        val metadata = content.catalogue["metadata"].asJsonArray.firstOrNull { it.asJsonObject["radio_id"].asLong == radioId }
        return StubReply.json(JsonObject().apply {
            addProperty("error_code", if (metadata != null) 0 else 404)
            add("radios_metadata", JsonArray().apply { metadata?.let { add(it) } })
        })
    }

    private fun sign(payload: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.toByteArray(Charsets.UTF_8)))
    }
}
