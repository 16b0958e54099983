package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import com.garlano.ituner.SimpleActivityLifecycleCallbacks

/**
 * Tells when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last activity stops). Ignored activities neither start nor end a visit.
 */
abstract class AppForegroundObserver {

    private var ignoredActivities: List<Class<out Activity>> = emptyList()
    private var startedActivities = 0

    abstract fun onAppForegrounded(firstActivity: Activity)

    abstract fun onAppBackgrounded(lastActivity: Activity)

    fun setIgnoreActivities(activities: List<Class<out Activity>>) {
        ignoredActivities = activities
    }

    private fun isIgnored(activity: Activity) = ignoredActivities.any { it.isInstance(activity) }

    private val callbacks = object : SimpleActivityLifecycleCallbacks() {
        override fun onActivityStarted(activity: Activity) {
            if (isIgnored(activity)) return
            if (startedActivities++ == 0) onAppForegrounded(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            if (isIgnored(activity)) return
            if (--startedActivities == 0) onAppBackgrounded(activity)
        }
    }

    companion object {
        fun register(app: Application, observer: AppForegroundObserver) {
            app.registerActivityLifecycleCallbacks(observer.callbacks)
        }
    }
}
