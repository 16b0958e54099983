/*
 * Tracks how many milliseconds of playback happened while the app was in the background. Each
 * instance is immutable, and every event method returns a new state. The timer runs, with
 * `started` set, only while both playing and backgrounded. Stopping playback or foregrounding adds
 * the span since `started` to the total and clears `started`. Callers must pass timestamps from
 * one clock in event order, and a negative span counts as zero.
 */
package com.garlano.gamesapi.repository.model

import java.time.Duration
import java.time.Instant

class PlaybackBackgroundTime private constructor(
    private val totalMs: Long,
    private val playing: Boolean,
    private val background: Boolean,
    private val started: Instant?
) {

    fun totalMs(): Long = totalMs

    val isCounting: Boolean get() = playing && background

    /**
     * All four fields take part in equality, including the exact `started` instant, so two states
     * that are both counting but began at different moments are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        return other is PlaybackBackgroundTime &&
            other.totalMs == totalMs &&
            other.playing == playing &&
            other.background == background &&
            other.started == started
    }

    override fun hashCode(): Int {
        var result = totalMs.hashCode()
        result = 31 * result + playing.hashCode()
        result = 31 * result + background.hashCode()
        return 31 * result + (started?.hashCode() ?: 0)
    }

    override fun toString() =
        "Time(totalMs=$totalMs, playing=$playing, background=$background, started=$started)"

    /**
     * Starting playback discards the previous total, so each play session counts from 0. The timer
     * starts at once only if the app is already backgrounded.
     */
    fun onPlayStarted(timeNow: Instant) =
        PlaybackBackgroundTime(0, playing = true, background, if (background) timeNow else null)

    fun onPlayStopped(timeNow: Instant): PlaybackBackgroundTime {
        val timeDelta = started?.let { deltaTime(it, timeNow) } ?: Duration.ZERO
        return PlaybackBackgroundTime(totalMs + timeDelta.toMillis(), false, background, null)
    }

    /**
     * Example: `started` at 10:00:00.000 and foregrounded at 10:00:02.500 adds 2500 ms to the
     * total. The `playing` flag is kept.
     */
    fun onAppForegrounded(timeNow: Instant): PlaybackBackgroundTime {
        val timeDelta = started?.let { deltaTime(it, timeNow) } ?: Duration.ZERO
        return PlaybackBackgroundTime(totalMs + timeDelta.toMillis(), playing, false, null)
    }

    /**
     * If this is called again while already counting, `started` is replaced by `timeNow` and the
     * earlier span is not added to the total.
     */
    fun onAppBackgrounded(timeNow: Instant) =
        PlaybackBackgroundTime(totalMs, playing, true, if (playing) timeNow else null)

    /**
     * Clears the total and stops counting but keeps the background flag, so a later play start can
     * resume counting correctly.
     */
    fun resetPlaying() = PlaybackBackgroundTime(0, false, background, null)

    companion object {

        @JvmStatic
        val ZERO = PlaybackBackgroundTime(0, false, false, null)

    }

}

// Negative deltas count as zero.
private fun deltaTime(start: Instant, now: Instant): Duration {
    // `Duration.between` is negative when `now` precedes `start`, for example after the clock
    // moves backwards.
    val delta = Duration.between(start, now)
    return if (delta.isNegative) Duration.ZERO else delta
}
