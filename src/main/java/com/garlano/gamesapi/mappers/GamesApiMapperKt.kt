@file:JvmName("GamesApiMapperKt")

package com.garlano.gamesapi.mappers

import com.garlano.gamesapi.model.GamePlayableType

/**
 * These numeric codes are the wire format, so changing one changes what the server receives.
 */
internal fun Platform.toApi() = when (this) {
    Platform.Android -> 0
    Platform.Ios -> 1
    Platform.Web -> 2
}

internal fun GamePlayableType.toApi() = when (this) {
    GamePlayableType.RADIO -> 0
    GamePlayableType.PODCAST -> 1
}

internal fun Boolean.toApi() = when (this) {
    true -> 1
    false -> 0
}
