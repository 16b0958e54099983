/*
 * Sends user goal events to Facebook app events, keeping the one-time goal flags and a zapping
 * counter in a private preferences file so they survive restarts. The constructor sets the app id
 * and client token, then initializes the SDK and creates the logger. One-time goals pass through
 * logOnce, which checks and sets a flag named after the event, while the favorites event is logged
 * on every call.
 */
package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

/**
 * Reports the user goals to Facebook app events. Each one-time goal is logged once per install.
 */
class FacebookGoalEvents(application: Application, appId: String, clientToken: String) {

    private val preferences = application.getSharedPreferences("facebook_goal_events", Context.MODE_PRIVATE)
    private val logger: AppEventsLogger

    init {
        // The id and token are set before sdkInitialize so initialization starts from them.
        FacebookSdk.setApplicationId(appId)
        FacebookSdk.setClientToken(clientToken)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(application)
        logger = AppEventsLogger.newLogger(application)
    }

    fun activateApp(application: Application) {
        AppEventsLogger.activateApp(application)
    }

    /**
     * [ltv] is the user's ad revenue in micros of a dollar: 100,000 micros are ten cents.
     */
    fun checkLtvReachedTenCents(ltv: Long) {
        // For example 99,999 logs nothing, while 150,000 logs the goal only the first time.
        if (ltv >= 100_000L) logOnce(EVENT_LTV_TEN_CENTS)
    }

    @Synchronized
    fun checkReachedFourZappings() {
        // Each call counts one zapping, and the synchronized method keeps the read and write of
        // the counter together; the fourth and later calls reach the goal, which logOnce reports
        // once.
        val zappings = preferences.getInt(KEY_ZAPPINGS, 0) + 1
        preferences.edit().putInt(KEY_ZAPPINGS, zappings).apply()
        if (zappings >= 4) logOnce(EVENT_FOUR_ZAPPINGS)
    }

    fun addedRadioToFavorites() {
        logger.logEvent(EVENT_ADDED_TO_FAVORITES)
    }

    @Synchronized
    private fun logOnce(event: String) {
        if (preferences.getBoolean(event, false)) return
        // The flag is stored before the event is logged, so the event is not logged again on a
        // later call.
        preferences.edit().putBoolean(event, true).apply()
        logger.logEvent(event)
    }

    private companion object {
        const val KEY_ZAPPINGS = "zappings"
        const val EVENT_LTV_TEN_CENTS = "ltv_reached_ten_cents"
        const val EVENT_FOUR_ZAPPINGS = "reached_four_zappings"
        const val EVENT_ADDED_TO_FAVORITES = "added_radio_to_favorites"
    }
}
