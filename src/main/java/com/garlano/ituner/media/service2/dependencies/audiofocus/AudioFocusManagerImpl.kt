/*
 * Requests media audio focus through AudioManagerCompat and turns the system's focus changes into
 * the listener's gained and lost callbacks. requestFocus stores the listener and the request
 * before asking, so abandonFocus can later release that same request. After abandonFocus,
 * onAudioFocusChange drops every change because the listener is null.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager.LostFocusType

/**
 * Asks the system for the audio focus of media playback and passes its changes on to one listener.
 */
class AudioFocusManagerImpl(context: Context) : AudioFocusManager, AudioManager.OnAudioFocusChangeListener {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var listener: AudioFocusManager.OnFocusListener? = null
    /**
     * Kept so abandonFocus can hand the system the same request object it was given.
     */
    private var request: AudioFocusRequestCompat? = null

    override fun requestFocus(listener: AudioFocusManager.OnFocusListener): Boolean {
        this.listener = listener
        val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(this)
            .build()
        this.request = request
        // Any result other than granted gives false, yet the listener and request stay stored.
        return AudioManagerCompat.requestAudioFocus(audioManager, request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus() {
        // Without a stored request, nothing is abandoned, yet both fields are still cleared.
        request?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
        request = null
        listener = null
    }

    override fun onAudioFocusChange(focusChange: Int) {
        val listener = listener ?: return
        // Focus codes not listed here are ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> listener.onFocusGained()
            AudioManager.AUDIOFOCUS_LOSS -> listener.onFocusLost(LostFocusType.PERMANENT)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> listener.onFocusLost(LostFocusType.SHORT)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> listener.onFocusLost(LostFocusType.SHORT_CAN_DUCK)
        }
    }
}
