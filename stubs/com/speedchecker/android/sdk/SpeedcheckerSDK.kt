// Stand-in for the SpeedChecker network-measurement SDK (not served by Maven Central): keeps only
// whether it runs, in the app's preferences; nothing is measured or sent.
package com.speedchecker.android.sdk

import android.content.Context

object SpeedcheckerSDK {

    private const val PREFERENCES = "speedchecker_sdk"
    private const val KEY_RUNNING = "running"

    fun init(context: Context) = setRunning(context, true)

    fun stop(context: Context) = setRunning(context, false)

    fun isRunning(context: Context): Boolean =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_RUNNING, false)

    private fun setRunning(context: Context, running: Boolean) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_RUNNING, running).apply()
    }
}
