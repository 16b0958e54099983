/*
 * Event reporting an attempt to start a GamesStartedItem, whether it succeeded, and whether the
 * item is a favorite.
 */
package com.garlano.gamesapi.repository.events

import com.garlano.gamesapi.repository.GamesStartedItem

internal data class PlayStarted(val startedItem: GamesStartedItem,
                                    val success: Boolean, val isFavorite: Boolean): GameEvents
