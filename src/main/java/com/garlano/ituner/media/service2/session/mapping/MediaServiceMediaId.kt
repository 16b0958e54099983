package com.garlano.ituner.media.service2.session.mapping

/**
 * An item of the media session, written as the media ids the playables give ("Radio:12").
 */
sealed class MediaServiceMediaId {
    abstract fun toMediaSessionId(): String

    data class RadioId(val id: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String = "Radio:$id"
    }
}
