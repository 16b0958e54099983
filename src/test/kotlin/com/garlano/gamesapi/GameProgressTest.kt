/*
 * Checks GameProgress, whose event methods each return an updated value, by chaining events at
 * chosen instants and reading the play total, background play and foreground session times. at(s)
 * gives the instant s seconds after a fixed base, so every expected total below is that many
 * seconds written in milliseconds.
 */
package com.garlano.gamesapi

import com.garlano.gamesapi.repository.model.ForegroundSessionTime
import com.garlano.gamesapi.repository.model.GameProgress
import com.garlano.gamesapi.repository.model.PlaybackTotalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

/**
 * The time rules the play bodies rest on: what counts as play, background and foreground time.
 */
class GameProgressTest {

    private fun at(seconds: Long): Instant = Instant.ofEpochSecond(1_000_000 + seconds)

    @Test
    fun playTimeInTheBackgroundIsCountedOnlyWhilePlayingThere() {
        val progress = GameProgress.ZERO()
            .onBackgroundChanged(at(0), isBackground = false)
            .onPlayStarted(at(10), isPlaying = true)
            .onBackgroundChanged(at(20), isBackground = true)
            .onBackgroundChanged(at(50), isBackground = false)
            .onPlayEnded(at(60))
            // background again after the play: not play time
            .onBackgroundChanged(at(70), isBackground = true)

        // Play runs from 10 s to 60 s, which is 50 s; of that, 20 s to 50 s is in the background,
        // which is 30 s.
        assertEquals(50_000L, progress.playTotalTime.totalMs())
        assertEquals(30_000L, progress.playBackgroundTime.totalMs())
        // foreground: 0-20 and 50-70
        assertEquals(40_000L, progress.foregroundSessionTime.totalMs)
    }

    @Test
    fun aPlayStartedInTheBackgroundCountsFromItsStartAndKeepsTheSessionStopped() {
        val progress = GameProgress.ZERO()
            .onBackgroundChanged(at(0), isBackground = true)
            .onPlayStarted(at(5), isPlaying = true)
        assertTrue(progress.playBackgroundTime.isCounting)
        val ended = progress.onPlayEnded(at(15))
        assertEquals(10_000L, ended.playBackgroundTime.totalMs())
        // The app never came to the foreground, so no foreground time builds up.
        assertEquals(0L, ended.foregroundSessionTime.totalMs)
    }

    @Test
    fun aFailedStartStopsThePlayButSplitsTheForegroundSession() {
        val progress = GameProgress.ZERO()
            .onBackgroundChanged(at(0), isBackground = false)
            .onPlayStarted(at(4), isPlaying = true)
            .onPlayStarted(at(6), isPlaying = false)
        // A start with isPlaying false ends the play begun at 4 s, giving 6 − 4 = 2 s. The
        // foreground count closes with 6 s and opens again at 6 s.
        assertEquals(PlaybackTotalTime.Finished(2_000), progress.playTotalTime)
        assertEquals(6_000L, progress.foregroundSessionTime.totalMs)
        assertEquals(at(6), progress.foregroundSessionTime.countStarted)
    }

    @Test
    fun resetsClearTheCountersButKeepRunningCounts() {
        val progress = GameProgress.ZERO().onBackgroundChanged(at(10), isBackground = false)
            .copy(interstitialsDisplayed = 2, searchedTerms = setOf("a"))
        // bottomHomeClicks is changed in place, while the other counters here are set through
        // copy.
        progress.bottomHomeClicks++
        assertTrue(progress.hasPendingInteractions())

        val reset = progress.resetInteractions()
        assertFalse(reset.hasPendingInteractions())
        // A background change after the reset does not count as an interaction.
        assertFalse(reset.onBackgroundChanged(at(12), isBackground = true).hasPendingInteractions())
        // the foreground count started at 10 s goes on
        assertEquals(10_000L, reset.foregroundSessionTime.stop(at(20)).totalMs)
        // resetPlayDurations sets the play total to zero even while a play begun at 11 s is
        // running.
        assertEquals(PlaybackTotalTime.ZERO,
            progress.onPlayStarted(at(11), isPlaying = true).resetPlayDurations().playTotalTime)
    }

    @Test
    fun aClockGoingBackwardsCountsNothing() {
        // Each pair stops before it starts; the totals stay at zero instead of going negative.
        assertEquals(PlaybackTotalTime.ZERO, PlaybackTotalTime.ZERO.onPlayStarted(at(10)).onPlayStopped(at(5)))
        assertEquals(0L, ForegroundSessionTime(0).start(at(10)).stop(at(5)).totalMs)
        val background = GameProgress.ZERO().onBackgroundChanged(at(10), isBackground = true)
            .onPlayStarted(at(10), isPlaying = true).onPlayEnded(at(3))
        assertEquals(0L, background.playBackgroundTime.totalMs())
    }
}
