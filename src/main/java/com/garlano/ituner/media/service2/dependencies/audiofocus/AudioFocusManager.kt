/*
 * Contract for requesting and abandoning audio focus, with loss reported as permanent, short, or
 * short with ducking allowed.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

interface AudioFocusManager {
    fun requestFocus(listener: OnFocusListener): Boolean
    fun abandonFocus()

    interface OnFocusListener {
        fun onFocusGained()
        fun onFocusLost(lostType: LostFocusType)
    }

    enum class LostFocusType {
        PERMANENT, SHORT, SHORT_CAN_DUCK
    }
}
