/*
 * Lazily creates one FirebaseAnalyticsManager and returns it on every call; synchronization keeps
 * concurrent first calls from creating two.
 */
package com.garlano.ituner.analytics2

import android.app.Application

object AnalyticsManagerProvider {
    private var analyticsManager: AnalyticsManager2? = null

    @Synchronized
    fun getAnalyticsManager(context: Application): AnalyticsManager2 =
        analyticsManager ?: FirebaseAnalyticsManager(context).also { analyticsManager = it }
}
