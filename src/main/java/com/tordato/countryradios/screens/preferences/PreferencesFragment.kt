package com.tordato.countryradios.screens.preferences

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.garlano.ituner.MyApplication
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
        // A write from another thread is delivered later, maybe after this fragment has left its
        // activity, so the application is the context.
        val app = MyApplication.instance
        if (key == app.getString(R.string.pref_key_night_mode)) NightModeUtils.applyNightMode(app)
    }
}
