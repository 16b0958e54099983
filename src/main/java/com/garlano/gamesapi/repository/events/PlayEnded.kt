/*
 * Event marking when play of a started item ended, and whether an error ended it.
 */
package com.garlano.gamesapi.repository.events

import com.garlano.gamesapi.repository.GamesStartedItem

import java.time.Instant

internal data class PlayEnded(val time: Instant, val fromError: Boolean, val item: GamesStartedItem): GameEvents
