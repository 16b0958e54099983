/*
 * Models total play time as a three-state value: ZERO, Started holding the start instant, or
 * Finished holding elapsed milliseconds. `onPlayStarted` moves to Started from any state and
 * discards a Finished total. `onPlayStopped` turns Started into Finished.
 */
package com.garlano.gamesapi.repository.model

import java.time.Duration
import java.time.Instant

sealed interface PlaybackTotalTime {

    object ZERO : PlaybackTotalTime {
        override fun toString() = "ZERO"
    }

    data class Started(val started: Instant) : PlaybackTotalTime {
        override fun toString() = "Started($started)"
    }

    data class Finished(val totalMs: Long) : PlaybackTotalTime {
        override fun toString() = "Finished($totalMs)"
    }

    /**
     * A running session reports 0 because milliseconds are only known once play stops.
     */
    fun totalMs(): Long =
        when (this) {
            ZERO -> 0L
            is Started -> 0L
            is Finished -> totalMs
        }

    fun onPlayStarted(timeNow: Instant) =
        Started(timeNow)

    /**
     * Stopping from ZERO or Finished changes nothing.
     */
    fun onPlayStopped(timeNow: Instant) =
        when (this) {
            ZERO -> ZERO
            is Started -> this.deltaTime(timeNow)
            is Finished -> this
        }

}

/**
 * Example: start at 10 s and stop at 12.5 s gives Finished(2500). A stop before the start gives
 * ZERO instead.
 */
private fun PlaybackTotalTime.Started.deltaTime(now: Instant): PlaybackTotalTime {
    val delta = Duration.between(started, now)
    return if (delta.isNegative) PlaybackTotalTime.ZERO else PlaybackTotalTime.Finished(delta.toMillis())
}
