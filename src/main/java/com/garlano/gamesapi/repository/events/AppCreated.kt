/*
 * Event carrying the time the app was created, as a GameEvents value.
 */
package com.garlano.gamesapi.repository.events

import java.time.Instant

internal data class AppCreated(val time: Instant): GameEvents
