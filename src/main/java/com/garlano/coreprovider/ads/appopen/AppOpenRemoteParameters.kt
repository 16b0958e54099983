package com.garlano.coreprovider.ads.appopen

import org.json.JSONException
import org.json.JSONObject

/**
 * The app-open settings of remote config, as JSON, e.g.
 * `{"show_on_resume": true, "show_on_resume_after_session": 3, "min_seconds_between_ads": 300}`.
 */
class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnResumeAfterSession: Int,
    val minTimeBetweenAdsMillis: Long,
) {
    companion object {
        /** Null for a blank or malformed value; a missing key takes its default. */
        fun parse(json: String): AppOpenRemoteParameters? {
            if (json.isBlank()) return null
            return try {
                val jsonObject = JSONObject(json)
                AppOpenRemoteParameters(
                    isEnabledShowOnResume = jsonObject.optBoolean("show_on_resume", false),
                    showOnResumeAfterSession = jsonObject.optInt("show_on_resume_after_session", 0),
                    minTimeBetweenAdsMillis = jsonObject.optLong("min_seconds_between_ads", 0L) * 1000L,
                )
            } catch (e: JSONException) {
                null
            }
        }
    }
}
