package com.garlano.gamesapi.model

/**
 * The bottom-bar entries whose clicks are counted until the next play start.
 */
enum class GameBottomMenuType {
    HOME,
    STATIONS,
    NATIONALS,
    REGIONALS,
    FAVORITES,
    PODCASTS,
    PREFERENCES,
}
