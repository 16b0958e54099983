/*
 * Maps the stored night-mode preference onto AppCompat's default night mode, which applies to the
 * whole process.
 */
package com.garlano.ituner.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.garlano.itunerlib.R

object NightModeUtils {
    /**
     * Applies the night-mode preference: "on", "off", or (by default) "system".
     */
    fun applyNightMode(context: Context) {
        val value = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.pref_key_night_mode), null)
        // Setting the default night mode can recreate started AppCompat activities so they take
        // the new mode.
        AppCompatDelegate.setDefaultNightMode(
            when (value) {
                "on" -> AppCompatDelegate.MODE_NIGHT_YES
                "off" -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
