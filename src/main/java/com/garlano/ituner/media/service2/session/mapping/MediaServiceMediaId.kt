package com.garlano.ituner.media.service2.session.mapping

/**
 * An item of the media session, written as the media ids the playables give ("Radio:12",
 * "PodcastEpisode:7/Podcast:42").
 */
sealed class MediaServiceMediaId {
    abstract fun toMediaSessionId(): String

    data class RadioId(val id: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String = "Radio:$id"
    }

    data class PodcastEpisodeId(val id: Long, val podcastId: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String = "PodcastEpisode:$id/Podcast:$podcastId"
    }

    companion object {
        private val RADIO = Regex("Radio:(\\d+)")
        private val PODCAST_EPISODE = Regex("PodcastEpisode:(\\d+)/Podcast:(\\d+)")

        /** Null for an id of another form. */
        fun fromMediaSessionId(mediaId: String): MediaServiceMediaId? {
            RADIO.matchEntire(mediaId)?.let { return RadioId(it.groupValues[1].toLong()) }
            return PODCAST_EPISODE.matchEntire(mediaId)?.let {
                PodcastEpisodeId(it.groupValues[1].toLong(), it.groupValues[2].toLong())
            }
        }
    }
}
