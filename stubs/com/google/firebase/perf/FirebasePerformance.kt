// Stand-in for Firebase Performance Monitoring (not served by Maven Central): traces are timed in
// memory and nothing is sent anywhere.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    var isPerformanceCollectionEnabled = false

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance

        @JvmStatic
        fun startTrace(name: String): Trace = Trace.create(name).apply { start() }
    }
}
