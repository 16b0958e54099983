package com.garlano.ituner

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.ituner.ad.AdManager

/**
 * When the whole app goes to the background, an app-open ad is loaded, so that one is ready when
 * the user comes back (AppOpenActivityLifecycleCallbacks shows it).
 */
class ProcessLifecycleObserver : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        AdManager.preloadAppOpen()
    }
}
