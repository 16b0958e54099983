// Stand-in for Firebase Performance Monitoring (not served by Maven Central): a trace, timed in
// memory.
package com.google.firebase.perf.metrics

class Trace private constructor(val name: String) {
    var startMillis = 0L
        private set
    var stopMillis = 0L
        private set

    fun start() {
        startMillis = System.currentTimeMillis()
    }

    fun stop() {
        stopMillis = System.currentTimeMillis()
    }

    companion object {
        @JvmStatic
        fun create(name: String) = Trace(name)
    }
}
