/*
 * Collects app lifecycle, navigation, search, interstitial and play events into a bounded channel
 * and applies them one at a time to a running GameProgress, which is reported to the games data
 * source when plays start and end. The public methods only timestamp and enqueue events. The
 * suspending ones use send, which waits when the 64-slot buffer is full, and the plain ones use
 * trySend and report a failed enqueue. onAppCreated must run first, because it launches the
 * single-thread loop that receives and handles events. Play state (current item, progress and the
 * map from started items to server ids) changes only inside that loop, in queue order.
 */
package com.garlano.gamesapi.repository

import com.garlano.gamesapi.api.GamesApiDataSource
import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.events.AppBackgrounded
import com.garlano.gamesapi.repository.events.AppCreated
import com.garlano.gamesapi.repository.events.AppForegrounded
import com.garlano.gamesapi.repository.events.BottomMenuClicked
import com.garlano.gamesapi.repository.events.GameEvents
import com.garlano.gamesapi.repository.events.InterstitialShowed
import com.garlano.gamesapi.repository.events.PlayEnded
import com.garlano.gamesapi.repository.events.PlayStarted
import com.garlano.gamesapi.repository.events.TextSearched
import com.garlano.gamesapi.repository.events.TopTabClicked
import com.garlano.gamesapi.repository.model.GameProgress
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.Channel
import timber.log.Timber
import java.time.Instant
import kotlin.time.Duration.Companion.days

/**
 * Crash logging and exception reporting go through the two function parameters, which default to
 * FirebaseCrashlytics, so they can be replaced without touching the event handling.
 */
class RealGamesRepository2 internal constructor(
    private val dataSource: GamesApiDataSource,
    private val ioDispatcher: CoroutineDispatcher,
    private val crashLogMessage: (String) -> Unit = { message ->
        FirebaseCrashlytics.getInstance().log(message)
    },
    private val crashReportException: (Throwable) -> Unit = { ex ->
        FirebaseCrashlytics.getInstance().recordException(ex)
    },
) : GamesRepository2 {

    // The play currently running, set only for a successful start; a new start ends it first.
    private var currentStartedItem: GamesStartedItem? = null
    // Running counters and durations; most events replace it with an updated copy, but tab and
    // menu clicks increment its fields in place.
    private var currentProgress: GameProgress = GameProgress.ZERO()
    // Server id returned by sendPlayStarted for each successful play, kept until that play ends so
    // sendPlayEnded can reference it; a play with no entry produces no end report.
    private val mapStartedItemToId: HashMap<GamesStartedItem, String> = hashMapOf()
    // Holds up to 64 events; onUndeliveredElement reports any element the channel drops without
    // delivering it.
    private var eventsChannel: Channel<GameEvents> =
        Channel(capacity = 64, onUndeliveredElement = { item ->
            crashReportException(
                RuntimeException("Channel full, dropping event: $item")
            )
        })

    override suspend fun onAppCreated() {
        val timestamp = getTimestampNow()
        // The loop is not launched yet, so this event waits in the buffer until the loop below
        // starts receiving.
        eventsChannel.trySend(AppCreated(timestamp))
        crashLogMessage("Push app created => ${timestamp.toEpochMilli()}")

        // Infinite loop consuming GameEvents sequentially from channel
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch(
            newSingleThreadContext("GameEventsQueue")
        ) {
            // Runs on its own dedicated thread, so events are handled strictly one after another
            // in arrival order.
            eventsLoop()
        }

        // Authentication failures are wrapped and reported, not rethrown, so app start continues.
        runCatching {
            dataSource.authenticate()
        }.onFailure { ex ->
            crashReportException(RuntimeException("Games onAppCreated() failed", ex))
        }
    }

    override suspend fun onAppForegrounded() {
        // Authentication runs detached in GlobalScope, so this method does not wait for it; only
        // the enqueue below can suspend.
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch(ioDispatcher) { // bg thread
            runCatching {
                dataSource.authenticate()
            }.onFailure { ex ->
                crashReportException(RuntimeException("Games onAppForegrounded() failed", ex))
            }
        }

        val timestamp = getTimestampNow()
        crashLogMessage("Push foregrounded => ${timestamp.toEpochMilli()}")
        // send suspends while the buffer is full instead of dropping the event.
        eventsChannel.send(AppForegrounded(timestamp))
    }

    override suspend fun onAppBackgrounded() {
        val timestamp = getTimestampNow()
        crashLogMessage("Push backgrounded => ${timestamp.toEpochMilli()}")
        eventsChannel.send(AppBackgrounded(timestamp))
    }

    override fun registerInterstitial() {
        val timestamp = getTimestampNow()
        // trySend never suspends; exceptionOrNull is non-null only when the failed result carries
        // a close cause, and that cause is what gets reported.
        eventsChannel.trySend(InterstitialShowed(timestamp)).exceptionOrNull()?.let { ex ->
            crashReportException(
                RuntimeException("Could not count interstitial", ex)
            )
        }
    }

    // The click is counted later by the loop; the enqueue follows the same non-suspending pattern
    // as registerInterstitial.
    override fun registerTopTabClick(type: GameTopTabType) {
        eventsChannel.trySend(
            TopTabClicked(type)
        ).exceptionOrNull()?.let { ex ->
            crashReportException(
                RuntimeException("Could not home tab click", ex)
            )
        }
    }

    override fun registerBottomMenuClick(type: GameBottomMenuType) {
        eventsChannel.trySend(
            BottomMenuClicked(type)
        ).exceptionOrNull()?.let { ex ->
            crashReportException(
                RuntimeException("Could not bottom menu click", ex)
            )
        }
    }

    // The query is enqueued as given and later appended to searchedTerms.
    override fun registerSearch(query: String) {
        eventsChannel.trySend(
            TextSearched(query)
        ).exceptionOrNull()?.let { ex ->
            crashReportException(
                RuntimeException("Could not count search", ex)
            )
        }
    }

    override suspend fun registerPlayStarted(
        playableId: Long,
        type: GamePlayableType,
        success: Boolean,
        favorite: Boolean,
    ): GamesStartedItem? {
        val timestamp = getTimestampNow()
        // The timestamp is part of the item, and this same object is the key later used to look up
        // its server id.
        val startedItem = GamesStartedItem(
            type = type,
            playableId = playableId,
            time = timestamp,
        )
        val playStarted = PlayStarted(startedItem, success, favorite)
        crashLogMessage("Push play started => ${timestamp.toEpochMilli()}")
        eventsChannel.send(playStarted)
        // A failed start returns null, so the caller has no item to end, and the loop stores no
        // server id for it either.
        return if (!success) null
        else startedItem
    }

    override suspend fun registerPlayEnded(
        item: GamesStartedItem,
        fromError: Boolean
    ) {
        val time = getTimestampNow()
        // The end time is taken here, on the caller's side, not when the loop handles the event.
        val playEnded = PlayEnded(
            time = time,
            fromError = fromError,
            item = item,
        )
        crashLogMessage("Push play ended => ${time.toEpochMilli()}")
        eventsChannel.send(playEnded)
    }

    private suspend fun eventsLoop() {
        // Runs while the channel accepts sends; receive suspends on an empty channel, so the loop
        // idles without spinning.
        while (!eventsChannel.isClosedForSend) {
            val event = eventsChannel.receive()
            crashLogMessage("Processing event => $event")
            when (event) {
                is AppCreated -> {
                    crashLogMessage("App created   => ${event.time.toEpochMilli()}")
                }
                is AppBackgrounded -> {
                    // Background and foreground toggles update duration bookkeeping through
                    // onBackgroundChanged, using the event's own time rather than the handling
                    // time.
                    currentProgress = currentProgress.onBackgroundChanged(
                        timestamp = event.time,
                        isBackground = true,
                    )
                    crashLogMessage("App backgrounded (at ${event.time.toEpochMilli()}) => total=${currentProgress.playTotalTime}  background=${currentProgress.playBackgroundTime}  foreground=${currentProgress.foregroundSessionTime}")
                }
                is AppForegrounded -> {
                    currentProgress = currentProgress.onBackgroundChanged(
                        timestamp = event.time,
                        isBackground = false,
                    )
                    crashLogMessage("App foregrounded (at ${event.time.toEpochMilli()}) => total=${currentProgress.playTotalTime}  background=${currentProgress.playBackgroundTime}  foreground=${currentProgress.foregroundSessionTime}")
                }
                is InterstitialShowed -> {
                    currentProgress = currentProgress.copy(
                        interstitialsDisplayed = currentProgress.interstitialsDisplayed + 1
                    )
                }
                is TopTabClicked -> {
                    // No reassignment here: incrementTopTab bumps counters on the current object
                    // itself.
                    incrementTopTab(currentProgress, event.type)
                }
                is BottomMenuClicked -> {
                    incrementBottomMenu(currentProgress, event.type)
                }
                is TextSearched -> {
                    currentProgress = currentProgress.copy(
                        searchedTerms = currentProgress.searchedTerms + event.query
                    )
                }
                is PlayStarted -> {
                    // Short pause before a play start is handled
                    delay(1_500)
                    // Because handling is sequential, the 1,500 ms pause also holds back every
                    // later event, including a PlayEnded sent right after.
                    processPlayStarted(event)
                }
                is PlayEnded -> {
                    processPlayEnded(event)
                }
            }
        }
    }

    private fun getTimestampNow(): Instant = Instant.now()

    private suspend fun processPlayStarted(started: PlayStarted) {
        // Uses the start's enqueue time, so durations do not include the queue wait or the pause.
        val now = started.startedItem.time

        // An unfinished previous play is closed with an end at this start time and fromError false
        // before the new one begins.
        currentStartedItem?.let { gamesStartedItem ->
            val playEnded = PlayEnded(now, false, gamesStartedItem)
            processPlayEnded(playEnded)
            currentStartedItem = null
        }

        // progress is the snapshot sent to the server: play durations are reset, then the start is
        // applied, and interactions are still included.
        val progress = currentProgress.resetPlayDurations()
            .onPlayStarted(now, started.success)

        // Local state takes the same values after resetInteractions, so interactions gathered
        // since the previous start go out only once, with this request.
        currentProgress = progress.resetInteractions()
        currentStartedItem = if (started.success) started.startedItem else null

        // Make server request on bg
        runCatching {
            val id = dataSource.sendPlayStarted(
                type = started.startedItem.type,
                playableId = started.startedItem.playableId,
                success = started.success,
                favorite = started.isFavorite,
                progress = progress,
            )
            // Only successful starts map to an id; a failed one yields null and nothing is stored.
            if (started.success) id else null
        }.onFailure { ex ->
            // Only log errors the data source does not ignore
            if (!dataSource.shouldIgnoreError(ex)) {
                Timber.e(ex, "sendPlayStarted() failed")
            }
        }.getOrNull()?.let { id ->
            mapStartedItemToId[started.startedItem] = id
        }

        // Print logs and info
        runCatching {
            crashLogMessage("App play started LOCAL (at ${now.toEpochMilli()}) => total=${currentProgress.playTotalTime}  background=${currentProgress.playBackgroundTime}  foreground=${currentProgress.foregroundSessionTime}")
            crashLogMessage("App play started SERVER (at ${now.toEpochMilli()}) => total=${progress.playTotalTime}  background=${progress.playBackgroundTime}  foreground=${progress.foregroundSessionTime}")
            // Flags a foreground session above two days, that is over 172,800,000 ms.
            if (progress.foregroundSessionTime.totalMs > 2.days.inWholeMilliseconds) {
                crashReportException(
                    RuntimeException("Foreground session time seems too big!")
                )
            }
        }
    }

    // coroutineScope waits for the launched sendPlayEnded before returning, so the events loop
    // does not take the next event until that request finishes or fails. Request failures are
    // logged, as for play started, and not rethrown.
    private suspend fun processPlayEnded(ended: PlayEnded): Unit = coroutineScope {
        // Example: a start whose request failed has no entry, so its end changes no progress and
        // sends nothing.
        val startedId = mapStartedItemToId[ended.item]
        if (startedId.isNullOrBlank()) {
            // No usable server id for this play: drop a blank one and skip
            if (startedId?.isBlank() == true) {
                mapStartedItemToId.remove(ended.item)
            }
            return@coroutineScope
        }

        // progress keeps the finished play's durations for the server, while the local copy has
        // them reset for the next play.
        val progress = currentProgress.onPlayEnded(ended.time)
        currentProgress = progress.resetPlayDurations()
        currentStartedItem = null
        // Removing the entry makes a second end for the same item return early.
        mapStartedItemToId.remove(ended.item)

        // Print logs and info
        runCatching {
            crashLogMessage("App play ended LOCAL (at ${ended.time.toEpochMilli()}) => total=${currentProgress.playTotalTime}  background=${currentProgress.playBackgroundTime}  foreground=${currentProgress.foregroundSessionTime}")
            crashLogMessage("App play ended SERVER (at ${ended.time.toEpochMilli()}) => total=${progress.playTotalTime}  background=${progress.playBackgroundTime}  foreground=${progress.foregroundSessionTime}")
            // Reports when background time is positive and exceeds total time, for example 5,000
            // ms of background against 4,000 ms of total.
            if(
                progress.playBackgroundTime.totalMs() > 0L
                && progress.playBackgroundTime.totalMs() > progress.playTotalTime.totalMs()
            ) {
                crashReportException(
                    RuntimeException("Background time is GREATER than total time!")
                )
            }
        }

        // Make server request on bg
        launch(ioDispatcher) {
            // startedId is non-blank here because of the early return above.
            runCatching {
                dataSource.sendPlayEnded(
                    startedId,
                    fromError = ended.fromError,
                    progress = progress,
                )
            }.onFailure { ex ->
                if (!dataSource.shouldIgnoreError(ex)) {
                    Timber.e(ex, "sendPlayEnded() failed")
                }
            }
        }
    }

    // Returns the live progress object the loop works on, not a copy.
    internal val testProgressCounter: GameProgress
        get() = currentProgress

    // Changes progress in place through ++ on its counters; a type with no branch here falls to
    // the empty else and is not counted.
    private fun incrementTopTab(progress: GameProgress, type: GameTopTabType) {
        when(type) {
            GameTopTabType.TOP_STATIONS -> ++progress.topStationsClicks
            GameTopTabType.RECENTS -> ++progress.topRecentsClicks
            GameTopTabType.FAVORITES -> ++progress.topFavoritesClicks
            GameTopTabType.NEAR_ME -> ++progress.topNearMeClicks
            GameTopTabType.CUSTOM -> ++progress.topCustomTabsClicks
            else -> {}
        }
    }

    // Same in-place counting as incrementTopTab, for bottom menu entries; unmatched types are
    // ignored.
    private fun incrementBottomMenu(progress: GameProgress, type: GameBottomMenuType) {
        when(type) {
            GameBottomMenuType.HOME -> ++progress.bottomHomeClicks
            GameBottomMenuType.STATIONS -> ++progress.bottomStationsClicks
            GameBottomMenuType.NATIONALS -> ++progress.bottomNationalsClicks
            GameBottomMenuType.REGIONALS -> ++progress.bottomRegionalsClicks
            GameBottomMenuType.FAVORITES -> ++progress.bottomFavoritesClicks
            GameBottomMenuType.PODCASTS -> ++progress.bottomPodcastsClicks
            GameBottomMenuType.PREFERENCES -> ++progress.bottomPreferencesClicks
            else -> {}
        }
    }
}
