package com.garlano.gamesapi.repository

import com.garlano.gamesapi.model.GamePlayableType
import java.time.Instant

/**
 * Identifies one play start; the caller hands it back to registerPlayEnded.
 */
data class GamesStartedItem(
    val type: GamePlayableType,
    val playableId: Long,
    val time: Instant,
)
