package com.garlano.gamesapi.mappers

/**
 * The platform the app runs on; sent as its numeric code (see GamesApiMapper.kt).
 */
enum class Platform {
    Android,
    Ios,
    Web,
}
