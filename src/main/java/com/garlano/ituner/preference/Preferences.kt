/*
 * Reads and writes the app's default shared preferences, fetching them from the application
 * instance on every access.
 */
package com.garlano.ituner.preference

import androidx.annotation.StringRes
import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import java.util.Locale

/**
 * The app's default shared preferences.
 */
object Preferences {
    private const val KEY_DEFAULT_COUNTRY_CODE = "default_country_code"

    /**
     * A getter, so each call looks the preferences up again instead of holding a reference.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance)

    fun setDefaultCountryCode(countryCode: String) {
        preferences.edit().putString(KEY_DEFAULT_COUNTRY_CODE, countryCode).apply()
    }

    /** Without a stored one, the device's country. */
    fun getDefaultCountryCode(): String =
        preferences.getString(KEY_DEFAULT_COUNTRY_CODE, null) ?: Locale.getDefault().country

    /**
     * The key is a string resource, and a stored null gives back the default.
     */
    fun getStringSetting(@StringRes key: Int, default: String): String =
        preferences.getString(MyApplication.instance.getString(key), default) ?: default
}
