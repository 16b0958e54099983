// Stand-in for Firebase Remote Config (not served by Maven Central): serves the in-app defaults set
// through setDefaultsAsync, reported as VALUE_SOURCE_DEFAULT; a key without a default is
// VALUE_SOURCE_STATIC. There is no backend: fetchAndActivate completes at once, activating nothing.
// The SDK's VALUE_SOURCE_* are Java static ints; the app imports them by the class name, which
// Kotlin allows for nested objects only, so here they are objects of one ValueSource type.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val defaults = mutableMapOf<String, String>()

    val info = FirebaseRemoteConfigInfo()

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    @Synchronized
    fun getValue(key: String): FirebaseRemoteConfigValue =
        defaults[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_DEFAULT) }
            ?: FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)

    fun getString(key: String): String = getValue(key).asString()

    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()

    /** Completes with false: no backend, so no fetched values are activated. */
    fun fetchAndActivate(): Task<Boolean> {
        info.fetchTimeMillis = System.currentTimeMillis()
        return Tasks.forResult(false)
    }

    sealed class ValueSource
    object VALUE_SOURCE_STATIC : ValueSource()
    object VALUE_SOURCE_DEFAULT : ValueSource()
    object VALUE_SOURCE_REMOTE : ValueSource()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigInfo {
    var fetchTimeMillis: Long = -1L
        internal set
}

class FirebaseRemoteConfigValue(private val value: String, val source: FirebaseRemoteConfig.ValueSource) {

    fun asString(): String = value

    /** A value that is not a number throws, as for a real remote value. */
    fun asLong(): Long = if (value.isEmpty()) 0L else value.trim().toLong()

    fun asBoolean(): Boolean = when (value.trim().lowercase()) {
        "1", "true", "t", "yes", "y", "on" -> true
        "", "0", "false", "f", "no", "n", "off" -> false
        else -> throw IllegalArgumentException("[Value: $value] cannot be interpreted as a boolean.")
    }
}
