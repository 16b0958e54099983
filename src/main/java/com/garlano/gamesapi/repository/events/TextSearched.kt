package com.garlano.gamesapi.repository.events

/**
 * Holds only the searched text; the terms are sent with the next play start.
 */
internal data class TextSearched(val query: String): GameEvents
