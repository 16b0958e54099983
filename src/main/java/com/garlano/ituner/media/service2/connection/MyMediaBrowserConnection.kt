/*
 * Manages a client connection to the media browser service given by serviceClass and relays what
 * the service's media session reports. connect builds one MediaBrowserCompat. When
 * ConnectionStatusCallback.onConnected fires, a MediaControllerCompat is created from the session
 * token and MediaEventsCallback is registered on it. That callback forwards playback state and
 * metadata changes to every registered DataListener. The single ConnectionListener hears about the
 * connection, with the controller, and about the session being destroyed. It should be set before
 * connect, or the onConnected call passes without anyone receiving it.
 */
package com.garlano.ituner.media.service2.connection

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import timber.log.Timber

class MyMediaBrowserConnection(
    private val context: Context,
    private val serviceClass: Class<out MediaBrowserServiceCompat>
) {
    /**
     * Created lazily by connect and cleared by disconnect, so null means no connection attempt is
     * active.
     */
    private var mediaBrowser: MediaBrowserCompat? = null
    /**
     * Stays null until the browser reports a connection. It goes back to null only in disconnect.
     */
    var mediaController: MediaControllerCompat? = null
        private set

    private var externalConnectionListener: ConnectionListener? = null
    private val externalDataListeners = mutableListOf<DataListener>()

    private val connectionCallback = ConnectionStatusCallback()
    private val mediaEventsCallback = MediaEventsCallback()


    /**
     * False when no browser exists, as well as while a browser is still connecting.
     */
    val isConnected: Boolean
        get() = mediaBrowser?.isConnected == true


    fun connect() {
        Timber.d("connect()")
        //Instantiate a MediaBrowserCompat once
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, serviceClass),
                connectionCallback, null
            )
            mediaBrowser?.connect()
        }
    }

    fun disconnect() {
        Timber.d("disconnect()")
        // The callback is unregistered before the controller is dropped, so listeners receive no
        // more events from the old session.
        mediaController?.unregisterCallback(mediaEventsCallback)
        mediaController = null
        mediaBrowser?.disconnect()
        mediaBrowser = null
    }

    fun setConnectionListener(listener: ConnectionListener) {
        externalConnectionListener = listener
    }

    fun addMediaControllerListener(listener: DataListener) {
        externalDataListeners.add(listener)
        // A listener added after connection gets the current state and metadata at once instead of
        // waiting for the next change.
        mediaController?.run {
            listener.onPlaybackStateChanged(playbackState)
            listener.onMetadataChanged(metadata)
        }
    }

    fun removeMediaControllerListener(listener: DataListener) {
        externalDataListeners.remove(listener)
    }


    private fun createMediaController(): MediaControllerCompat {
        // Called only from onConnected, when the browser exists and its session token is valid.
        return MediaControllerCompat(context, mediaBrowser!!.sessionToken).also {
            it.registerCallback(mediaEventsCallback)
            mediaController = it
        }
    }

    private fun resetPlayerState() {
        // Only the playback state is cleared. Metadata listeners receive nothing here.
        externalDataListeners.forEach {
            it.onPlaybackStateChanged(null)
        }
    }


    interface DataListener {
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
    }

    inner class MediaEventsCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            externalDataListeners.forEach {
                it.onPlaybackStateChanged(state)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            externalDataListeners.forEach {
                it.onMetadataChanged(metadata)
            }
        }

        /**
         * Listeners first see a null state, then the connection listener is told. The browser and
         * controller fields are left as they are.
         */
        override fun onSessionDestroyed() {
            resetPlayerState()
            externalConnectionListener!!.onDisconnected()
        }
    }



    interface ConnectionListener {
        fun onConnected(controller: MediaControllerCompat)
        fun onDisconnected()
    }

    inner class ConnectionStatusCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val controller = createMediaController()
            externalConnectionListener?.onConnected(controller)
        }

        /**
         * Suspension and failure are not forwarded to any listener.
         */
        override fun onConnectionSuspended() {}
        override fun onConnectionFailed() {}
    }
}
