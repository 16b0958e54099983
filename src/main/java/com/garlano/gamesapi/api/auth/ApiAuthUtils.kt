package com.garlano.gamesapi.api.auth

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal const val AUTH_PREFIX = "AG_V1"

private const val HEX_DIGITS = "0123456789abcdef"

private fun Byte.toHex(): String {
    // Masking turns negative bytes into 0..255, so -1 becomes 255 and prints "ff".
    val i: Int = toInt() and 255
    return "${HEX_DIGITS[i shr 4 and 15]}${HEX_DIGITS[i and 15]}"
}

internal fun ByteArray.toHexString() = joinToString(separator = "") { it.toHex() }

internal object ApiAuthUtils {

    /**
     * Builds the device token from the HMAC of the installation id.
     */
    fun computeDeviceToken(secretKey: String, installationId: String): String {
        // The message format must match byte for byte what is signed on the other side; any change
        // to keys or separators gives a different token.
        val message = "iid=$installationId"
        return "$AUTH_PREFIX ${computeHmac(secretKey, message)}"
    }

    /**
     * Builds the session token from the HMAC of the installation id and session id.
     */
    fun computeSessionToken(secretKey: String, installationId: String, sessionId: String): String {
        val message = "iid=$installationId;sid=$sessionId"
        return "$AUTH_PREFIX ${computeHmac(secretKey, message)}"
    }

    // HMAC-SHA1 of the message, hex-encoded and then Base64-encoded
    private fun computeHmac(key: String, message: String): String {
        val mac: Mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(StandardCharsets.US_ASCII), mac.algorithm))
        // SHA-1 gives 20 bytes, so the hex string is 40 lowercase characters and its Base64 form
        // is 56 characters.
        val hexDigest = mac.doFinal(message.toByteArray(StandardCharsets.US_ASCII)).toHexString()
        // NO_WRAP keeps the token on one line so it fits in a header value.
        return Base64.encodeToString(hexDigest.toByteArray(Charsets.US_ASCII), Base64.NO_WRAP)
    }

}
