package com.garlano.ituner.media

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/**
 * Robolectric has no media session service: a framework MediaController's commands and its
 * session's metadata go nowhere. These shadows carry them within the process, as the service does
 * on a device: commands to the session's callback (on its handler), metadata back to controllers.
 */
object MediaSessionBridge {
    private var callback: MediaSession.Callback? = null
    private var handler: Handler? = null
    private var metadata: MediaMetadata? = null


    private fun send(command: MediaSession.Callback.() -> Unit) {
        val callback = callback ?: return
        (handler ?: Handler(Looper.getMainLooper())).post { callback.command() }
    }

    @Implements(MediaSession::class)
    class BridgedSession : ShadowMediaSession() {
        @Implementation
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            MediaSessionBridge.callback = callback
            MediaSessionBridge.handler = handler
        }

        @Implementation
        fun setMetadata(metadata: MediaMetadata?) {
            MediaSessionBridge.metadata = metadata
        }
    }

    @Implements(MediaController::class)
    class BridgedController : ShadowMediaController() {
        @Implementation
        override fun getMetadata(): MediaMetadata? = MediaSessionBridge.metadata
    }

    @Implements(MediaController.TransportControls::class)
    class BridgedControls {
        @Implementation fun playFromMediaId(mediaId: String, extras: Bundle?) = send { onPlayFromMediaId(mediaId, extras) }
        @Implementation fun play() = send { onPlay() }
        @Implementation fun pause() = send { onPause() }
        @Implementation fun stop() = send { onStop() }
    }
}
