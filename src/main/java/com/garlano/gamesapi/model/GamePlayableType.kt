package com.garlano.gamesapi.model

/**
 * What was played; sent as its numeric code (see GamesApiMapper.kt).
 */
enum class GamePlayableType {
    RADIO,
    PODCAST,
}
