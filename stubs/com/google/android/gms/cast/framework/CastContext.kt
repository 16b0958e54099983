// Stand-in for the Google Cast framework (play-services-cast-framework, not served by Maven
// Central). No cast device is ever found, so there is never a current cast session.
package com.google.android.gms.cast.framework

class CastContext private constructor() {
    val sessionManager = SessionManager()

    companion object {
        private val instance = CastContext()

        @JvmStatic
        fun getSharedInstance(): CastContext? = instance
    }
}

class SessionManager internal constructor() {
    val currentCastSession: CastSession? = null
}

class CastSession internal constructor() {
    var volume: Double = 1.0
}
