package com.garlano.gamesapi.repository.model

import java.time.Duration
import java.time.Instant

/**
 * Tracks time spent in foreground, counting session milliseconds only.
 * You count total milliseconds added to this via a [start] event, which
 * will count all time in foreground until the [stop] event.
 * You can pause the session to store the total milliseconds via [start] and [stop],
 * and you count max one session at the time.
 **/
class ForegroundSessionTime private constructor(
    val totalMs: Long,
    val countStarted: Instant?
) {
    /**
     * Creates a stopped session time count, holding the given total.
     **/
    constructor(
        totalMs: Long
    ) : this(totalMs = totalMs, countStarted = null)

    /**
     * Start session time count, counting from the moment this is called from the background.
     **/
    fun start(
        timeNow: Instant
    ): ForegroundSessionTime = ForegroundSessionTime(
        totalMs = totalMs,
        countStarted = timeNow
    )

    /**
     * Interrupts session time count, counting the time elapsed from the started instant.
     **/
    fun stop(
        timeNow: Instant
    ): ForegroundSessionTime {
        // A stop without a running count adds nothing, so stopping twice leaves the total
        // unchanged.
        val deltaActiveMs = countStarted
            ?.let { deltaTime(it, timeNow).toMillis() }
            ?: 0L

        return ForegroundSessionTime(
            totalMs = totalMs + deltaActiveMs,
            countStarted = null
        )
    }
    
    /**
     * Zeroes only the stored total. A running count keeps its start, so the time before the reset
     * is still added at the next stop. For example, starting at 10 s, resetting at 15 s and
     * stopping at 20 s gives totalMs 10000.
     */
    fun resetTotal(): ForegroundSessionTime = ForegroundSessionTime(
        totalMs = 0L,
        countStarted = countStarted
    )

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        return when (other) {
            is ForegroundSessionTime -> {
                other.totalMs == totalMs
                        && other.countStarted == countStarted
            }
            else -> false
        }
    }

    /**
     * Uses the same two fields as equals, so equal values hash alike.
     */
    override fun hashCode() = 31*totalMs.hashCode() + (countStarted?.hashCode() ?: 0)

    override fun toString(): String = "ForegroundTime(totalMs=$totalMs, started=$countStarted)"


    companion object {
        /**
         * Holds the same value as ForegroundSessionTime(0L): no total and not counting.
         */
        @JvmStatic
        val UNDEFINED = ForegroundSessionTime(
            totalMs = 0L,
            countStarted = null
        )
    }
}

/** Time elapsed between the two instants; a negative span counts as zero. **/
private fun deltaTime(start: Instant, end: Instant): Duration {
    val delta = Duration.between(start, end)
    return if (delta.isNegative) Duration.ZERO else delta
}
