/*
 * Wraps the default SharedPreferences for ad state: the personalized-ads consent flag,
 * interstitial and app-open dismissal timestamps, a zapping click count and a lifetime value. Keys
 * come from string resources, except the lifetime value, which uses a fixed key. When settings is
 * null, every method except the two lifetime-value ones skips its write or returns a default.
 */
package com.garlano.coreprovider.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.R

class AdPreferencesUseCase(applicationContext: Context) {

    private val resources: Resources = applicationContext.resources
    private val settings: SharedPreferences?
    private val KEY_ANALYTICS_LTV = "appgen.ads.analytics_ltv_usd"

    /**
     * Resolved on first use. The same key also serves as the has-seen-dialog marker, since only
     * its presence is checked.
     */
    private val consentKey by lazy {
        resources.getString(R.string.pref_key_other_consent_personalized_ads)
    }

    fun hasUserSeenGdprDialog(): Boolean {
        // True once either consent choice has been stored, whatever its value.
        return settings?.contains(consentKey) ?: false
    }

    fun hasUserConsentedPersonalizedAds(): Boolean {
        // Defaults to true when nothing is stored, so a user who never answered counts as
        // consenting.
        return settings?.getBoolean(consentKey, true) ?: true
    }

    fun setUserConsentedPersonalizedAds(consented: Boolean) {
        settings?.let {
            val editor = it.edit()
            editor.putBoolean(consentKey, consented)
            // apply updates memory at once and writes to disk in the background.
            editor.apply()
        }
    }


    /**
     * Extra
     */

    fun resetInterstitialRules(zappingClickCount: Int) {
        // Puts the interstitial dismissal timestamp back to UNASSIGNED_TIMESTAMP and sets the
        // zapping count, both in one edit so they are applied together.
        settings?.let {
            val editor = it.edit()
            val lastDismissedKey = resources.getString(R.string.pref_key_other_last_interstitial_dismissed)
            editor.putLong(lastDismissedKey, UNASSIGNED_TIMESTAMP)
            val zappingClickCountKey = resources.getString(R.string.pref_key_other_zapping_click_count)
            editor.putInt(zappingClickCountKey, zappingClickCount)
            editor.apply()
        }
    }

    fun setAnalyticsLtv(ltv: Long) {
        // Uses !!, so a null settings throws NullPointerException instead of skipping the write.
        val editor = settings!!.edit()
        editor.putLong(KEY_ANALYTICS_LTV, ltv)
        editor.apply()
    }

    fun setTimestampForLastAppOpenDismissed(timestamp: Long) {
        settings?.let {
            val editor = it.edit()
            val lastDismissedKey = resources.getString(R.string.pref_key_other_last_app_open_dismissed)
            editor.putLong(lastDismissedKey, timestamp)
            editor.apply()
        }
    }

    fun setTimestampForLastInterstitialDismissed(timestamp: Long) {
        settings?.let {
            val editor = it.edit()
            val lastDismissedKey = resources.getString(R.string.pref_key_other_last_interstitial_dismissed)
            editor.putLong(lastDismissedKey, timestamp)
            editor.apply()
        }
    }

    fun setZappingClickCount(count: Int) {
        settings?.let {
            val editor = it.edit()
            val zappingClickCountKey = resources.getString(R.string.pref_key_other_zapping_click_count)
            editor.putInt(zappingClickCountKey, count)
            editor.apply()
        }
    }

    /**
     * UNASSIGNED_TIMESTAMP is returned both when the key is unset and when settings is null.
     */
    fun getTimestampForLastInterstitialDismissed(): Long =
        settings?.getLong(
            resources.getString(R.string.pref_key_other_last_interstitial_dismissed),
            UNASSIGNED_TIMESTAMP
        ) ?: UNASSIGNED_TIMESTAMP

    fun getTimestampForLastAppOpenDismissed(): Long =
        settings?.getLong(
            resources.getString(R.string.pref_key_other_last_app_open_dismissed),
            UNASSIGNED_TIMESTAMP
        ) ?: UNASSIGNED_TIMESTAMP

    /**
     * Returns 0 when the count is unset or settings is null.
     */
    fun getZappingClickCount(): Int =
        settings?.getInt(
            resources.getString(R.string.pref_key_other_zapping_click_count),
            0
        ) ?: 0

    /**
     * Returns UNASSIGNED_TIMESTAMP, which is -1, when the value is unset or settings is null.
     */
    fun getFirstLaunchTimestamp(): Long =
        settings?.getLong(
            resources.getString(R.string.pref_key_first_launch_time),
            UNASSIGNED_TIMESTAMP
        ) ?: UNASSIGNED_TIMESTAMP

    fun getAnalyticsLtv(): Long {
        // Returns 0 when nothing is stored, and throws like setAnalyticsLtv when settings is null.
        return settings!!.getLong(KEY_ANALYTICS_LTV, 0L)
    }

    init {
        // This runs after the field initializers above, so resources is already set when settings
        // is assigned.
        settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    companion object {
        /**
         * Sentinel stored or returned for a timestamp that has no recorded value.
         */
        const val UNASSIGNED_TIMESTAMP = -1L
    }
}
