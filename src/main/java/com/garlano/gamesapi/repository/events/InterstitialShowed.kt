/*
 * Event recording the moment an interstitial was shown, as a GameEvents value.
 */
package com.garlano.gamesapi.repository.events

import java.time.Instant

internal data class InterstitialShowed(val time: Instant): GameEvents
