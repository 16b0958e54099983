/*
 * Event carrying which GameBottomMenuType entry was clicked, as a GameEvents value.
 */
package com.garlano.gamesapi.repository.events

import com.garlano.gamesapi.model.GameBottomMenuType

internal data class BottomMenuClicked(val type: GameBottomMenuType): GameEvents
