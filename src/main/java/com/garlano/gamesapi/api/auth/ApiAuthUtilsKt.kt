@file:JvmName("ApiAuthUtilsKt")

package com.garlano.gamesapi.api.auth

internal const val AUTH_PREFIX = "AG_V1"

private const val HEX_DIGITS = "0123456789abcdef"

private fun Byte.toHex(): String {
    // Masking turns negative bytes into 0..255, so -1 becomes 255 and prints "ff".
    val i: Int = toInt() and 255
    return "${HEX_DIGITS[i shr 4 and 15]}${HEX_DIGITS[i and 15]}"
}

internal fun ByteArray.toHexString() = joinToString(separator = "") { it.toHex() }
