// Stand-in for the Unity Ads SDK (not served by Maven Central): metadata, kept in memory once
// committed.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    private val pending = LinkedHashMap<String, Any>()

    fun set(key: String, value: Any): Boolean {
        pending[key] = value
        return true
    }

    fun commit() {
        committed.putAll(pending)
    }

    private companion object {
        val committed = LinkedHashMap<String, Any>()
    }
}
