// Stand-in for the ironSource mediation SDK (not served by Maven Central): lifecycle and consent,
// kept in memory.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    private var resumed: Activity? = null
    private var consent: Boolean? = null

    @JvmStatic
    fun onResume(activity: Activity) {
        resumed = activity
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        if (resumed === activity) resumed = null
    }

    @JvmStatic
    fun setConsent(consent: Boolean) {
        this.consent = consent
    }
}
