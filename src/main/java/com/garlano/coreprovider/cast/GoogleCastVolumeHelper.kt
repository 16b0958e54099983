package com.garlano.coreprovider.cast

import android.view.KeyEvent
import com.google.android.gms.cast.framework.CastContext

/**
 * During a cast session the volume keys change the cast device's volume instead of the phone's.
 */
object GoogleCastVolumeHelper {

    private const val VOLUME_STEP = 0.05

    /** True when the event was a volume key and went to the cast session. */
    fun processVolumeEvents(event: KeyEvent): Boolean {
        val step = when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> VOLUME_STEP
            KeyEvent.KEYCODE_VOLUME_DOWN -> -VOLUME_STEP
            else -> return false
        }
        val session = CastContext.getSharedInstance()?.sessionManager?.currentCastSession ?: return false
        if (event.action == KeyEvent.ACTION_DOWN) {
            session.volume = (session.volume + step).coerceIn(0.0, 1.0)
        }
        return true
    }
}
