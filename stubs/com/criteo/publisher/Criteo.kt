// Stand-in for the Criteo publisher SDK (not served by Maven Central): initialisation only; a blank
// publisher id fails as the SDK's own check would.
package com.criteo.publisher

import android.app.Application

class Criteo private constructor(val publisherId: String) {

    class Builder(private val application: Application, private val publisherId: String) {
        private var debugLogs = false

        fun debugLogsEnabled(enabled: Boolean): Builder = apply { debugLogs = enabled }

        fun init(): Criteo {
            if (publisherId.isBlank()) throw CriteoInitException("Criteo publisher id is empty")
            return Criteo(publisherId)
        }
    }
}

class CriteoInitException(message: String) : Exception(message)
