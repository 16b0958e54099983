/*
 * Event carrying which GameTopTabType tab was clicked, as a GameEvents value.
 */
package com.garlano.gamesapi.repository.events

import com.garlano.gamesapi.model.GameTopTabType

internal data class TopTabClicked(val type: GameTopTabType): GameEvents
