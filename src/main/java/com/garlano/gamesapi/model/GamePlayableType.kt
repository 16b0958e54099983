package com.garlano.gamesapi.model

/**
 * What was played; sent as its numeric code (see GamesApiMapperKt).
 */
enum class GamePlayableType {
    RADIO,
    PODCAST,
}
