package com.tordato.countryradios.screens.preferences

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.utils.NightModeUtils
import com.tordato.radios.es.R

/**
 * The preferences tab: the app's settings in `R.xml.preferences`; a changed night mode applies at
 * once.
 */
class PreferencesFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == getString(R.string.pref_key_night_mode)) NightModeUtils.applyNightMode(requireContext())
    }
}
