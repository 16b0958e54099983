/*
 * Reads and writes settings in the app's default SharedPreferences, turning each string resource
 * id into its key with context.getString, so callers pass R.string ids rather than literal keys.
 * Each single setter opens its own editor and applies it at once, while setBatchSettings hands one
 * editor to the caller's lambda and applies all of its edits together.
 */
package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager

/**
 * Settings in the default shared preferences, keyed by string resources.
 */
object PreferencesHelpers {

    private fun preferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /** Applies every change of [changes] at once. */
    fun setBatchSettings(context: Context, changes: (SharedPreferences.Editor) -> Unit) {
        val editor = preferences(context).edit()
        // Edits are applied only after the lambda returns; if it throws, none of them are written.
        changes(editor)
        editor.apply()
    }

    fun getLongSetting(context: Context, @StringRes settingKey: Int, defaultValue: Long): Long =
        preferences(context).getLong(context.getString(settingKey), defaultValue)

    fun setLongSetting(context: Context, @StringRes settingKey: Int, settingValue: Long) =
        preferences(context).edit().putLong(context.getString(settingKey), settingValue).apply()

    fun getBooleanSetting(context: Context, @StringRes settingKey: Int, defaultValue: Boolean): Boolean =
        preferences(context).getBoolean(context.getString(settingKey), defaultValue)

    fun setBooleanSetting(context: Context, @StringRes settingKey: Int, settingValue: Boolean) =
        preferences(context).edit().putBoolean(context.getString(settingKey), settingValue).apply()
}
