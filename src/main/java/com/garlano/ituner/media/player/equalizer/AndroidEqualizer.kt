/*
 * Wraps a platform Equalizer bound to one audio session. init drops any earlier instance and
 * applies the preset saved in preferences, changePreset switches between a preset and off, and
 * release turns it off and clears it. Until init succeeds, changePreset does nothing.
 */
package com.garlano.ituner.media.player.equalizer

import android.media.audiofx.Equalizer

import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AndroidEqualizer : BaseEqualizer {

    private var equalizer: Equalizer? = null

    override fun init(audioSessionId: Int) {
        try {
            equalizer?.release()
            equalizer = Equalizer(0, audioSessionId)
            changePreset(equalizerPreset)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    override fun changePreset(preset: Short) {
        equalizer?.let {
            // -1 is also the default when no preset is saved, so the equalizer stays off without a
            // saved choice.
            if (preset.toInt() == -1) {
                it.enabled = false
            } else {
                it.usePreset(preset)
                it.enabled = true
            }
        }
    }

    override fun release() {
        equalizer?.enabled = false
        equalizer?.release()
        equalizer = null
    }

    private val equalizerPreset: Short
        private get() {
            return Preferences.getStringSetting(R.string.pref_key_eq, "-1").toShort()
        }
}
