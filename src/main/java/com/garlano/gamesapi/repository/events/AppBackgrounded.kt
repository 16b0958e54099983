/*
 * Event recording the moment the app moved to the background.
 */
package com.garlano.gamesapi.repository.events

import java.time.Instant

internal data class AppBackgrounded(val time: Instant): GameEvents
