package com.garlano.ituner.media.player.equalizer

interface BaseEqualizer {
    fun init(audioSessionId: Int)
    fun changePreset(preset: Short)
    fun release()
}
