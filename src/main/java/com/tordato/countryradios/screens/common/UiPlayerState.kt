/*
 * Pairs whether the player is playing with the media id it concerns.
 */
package com.tordato.countryradios.screens.common

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

data class UiPlayerState(val isPlaying: Boolean, val mediaId: MediaServiceMediaId)
