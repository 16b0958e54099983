/*
 * Event recording the moment the app came back to the foreground.
 */
package com.garlano.gamesapi.repository.events

import java.time.Instant

internal data class AppForegrounded(val time: Instant): GameEvents
