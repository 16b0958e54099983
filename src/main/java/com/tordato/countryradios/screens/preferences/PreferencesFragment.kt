package com.tordato.countryradios.screens.preferences

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.tordato.radios.es.R

/**
 * The preferences tab: the app's settings in `R.xml.preferences`.
 */
class PreferencesFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
