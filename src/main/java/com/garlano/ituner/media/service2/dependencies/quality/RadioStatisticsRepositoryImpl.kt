/*
 * Records statistics for one playback at a time. It keeps the current playable, its stream wrapper
 * and the open source, and stamps dates and flags on them as playback progresses. At the end, or
 * on an error, it writes a playback or podcast event through the application's database session.
 * The expected order is reportPlayableBegin, then reportWrapperBegin, then the prepared and
 * metadata reports, then either success or an error report. Most reports do nothing unless both a
 * playable and a wrapper are set.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import timber.log.Timber
import java.util.Date

class RadioStatisticsRepositoryImpl : RadioStatisticsRepository {
    private var playable: Playable? = null
    private var statisticsOpenSource: String? = null
    /**
     * Reset to null on each reportPlayableBegin, so a wrapper from an earlier playable is never
     * reported against the new one.
     */
    private var wrapper: StreamWrapper? = null

    override fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?) {
        Timber.d("playable begin - playable=$playable")
        this.playable = playable
        this.statisticsOpenSource = statisticsOpenSource
        this.wrapper = null
        playable.setStartDateToNow()
    }

    override fun reportWrapperBegin(wrapper: StreamWrapper) {
        Timber.d("wrapper begin - playable=$playable  wrapper=$wrapper")
        this.wrapper = wrapper
        wrapper.setStartDateToNow()
    }

    override fun reportWrapperPrepared() {
        Timber.d("wrapper prepared - playable=$playable  wrapper=$wrapper")
        if (playable == null) return
        if (wrapper == null) return
        // Radios record the play on the wrapper. Podcast episodes stamp the play date on the
        // episode itself.
        if (playable is Radio) {
            wrapper?.run {
                setDidPlay(true)
                setPlayDateToNow()
            }

        } else if (playable is PodcastEpisode) {
            // An explicit cast is needed because a mutable property cannot be smart-cast.
            val playableEpisode = playable as PodcastEpisode
            playableEpisode.setPlayDateToNow()
        }
    }

    override fun reportWrapperHasMetadata() {
        Timber.d("wrapper has metadata - playable=$playable  wrapper=$wrapper")
        wrapper?.setHasMetadata(true)
    }

    override fun reportPlayableEndWithSuccess() {
        Timber.d("playable end - playable=$playable  wrapper=$wrapper")
        if (playable == null) return
        if (wrapper == null) return

        val daoSession = MyApplication.instance.daoSession
        // A radio success is written only if reportWrapperPrepared marked the wrapper as played. A
        // null source is sent as an empty string.
        if (playable is Radio) {
            if (wrapper!!.didPlay()) {
                AppPlaybackEvent.reportStreamSuccess(
                    wrapper!!,
                    daoSession,
                    statisticsOpenSource?: ""
                )
            }

        } else if (playable is PodcastEpisode) {
            val endTime = Date().time
            val playableEpisode = playable as PodcastEpisode
            // Listening time runs from the start date set in reportPlayableBegin. For example, a
            // start at 1000 ms and an end at 61000 ms gives 60000. A missing start date gives 0.
            // The wrapper check above also applies to podcasts.
            val msListened = endTime - (playableEpisode.startDate?.time ?: endTime)
            AppPodcastEvent.reportPodcastSuccess(
                playableEpisode,
                daoSession,
                msListened
            )
        }
    }

    override fun reportPlayableParseError() {
        Timber.d("playable parse error - playable=$playable")
        // No wrapper is passed, so for a Radio reportError writes nothing. Only podcast episodes
        // produce an event here.
        playable?.run {
            reportError(this, null, "The radio could not play")
        }
    }

    override fun reportWrapperError() {
        Timber.d("wrapper error - playable=$playable  wrapper=$wrapper")
        // The fields are copied to locals so the null check permits smart casts.
        val playable = playable
        val wrapper = wrapper
        if (playable != null && wrapper != null) {
            reportError(playable, wrapper, "The stream could not play")
        }
    }

    override fun reportPlayerError(playerTag: String, type: Int, code: Int) {
        Timber.d("player error - playable=$playable  wrapper=$wrapper")
        val playable = playable
        val wrapper = wrapper
        if (playable != null && wrapper != null) {
            reportError(playable, wrapper, "Player error (tag=$playerTag  type=$type  code=$code)")
        }
    }

    private fun reportError(playable: Playable, wrapper: StreamWrapper?, message: String) {
        // Nothing is recorded while the network is unavailable. Radio errors need a wrapper whose
        // didFail is true. Podcast errors ignore both the message and the wrapper.
        if (MyApplication.instance.isNetworkAvailable) {
            val daoSession = MyApplication.instance.daoSession
            if (playable is Radio) {
                if (wrapper != null && wrapper.didFail()) {
                    AppPlaybackEvent.reportStreamError(
                        wrapper,
                        daoSession,
                        message,
                        playable.getTitle(),
                        statisticsOpenSource?: ""
                    )
                }
            } else if (playable is PodcastEpisode) {
                AppPodcastEvent.reportPodcastError(playable, daoSession)
            }
        }
    }
}
