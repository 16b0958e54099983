/*
 * Declares the events reported over a playable's playback: its start, each stream wrapper's start,
 * preparation and metadata, success, and parse, wrapper and player errors.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper

interface RadioStatisticsRepository {
    fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?)
    fun reportWrapperBegin(wrapper: StreamWrapper)
    fun reportWrapperPrepared()
    fun reportWrapperHasMetadata()
    fun reportPlayableEndWithSuccess()
    fun reportPlayableParseError()
    fun reportWrapperError()
    fun reportPlayerError(playerTag: String, type: Int, code: Int)
}
