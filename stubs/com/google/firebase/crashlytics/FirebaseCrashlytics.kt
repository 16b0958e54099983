// Stand-in for the Firebase Crashlytics SDK (not served by Maven Central): keeps what the app logs
// and records in memory, for the app's own code to run; nothing is sent anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    val logs = mutableListOf<String>()
    val recordedExceptions = mutableListOf<Throwable>()
    val customKeys = mutableMapOf<String, String>()
    var isCrashlyticsCollectionEnabled = false
        private set

    @Synchronized
    fun log(message: String) {
        logs += message
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        recordedExceptions += throwable
    }

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
