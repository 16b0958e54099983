package com.tordato.countryradios.screens.miniplayer

import android.media.session.MediaController
import android.support.v4.media.MediaMetadataCompat
import android.widget.TextView
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The mini player (JOBS #6) shows the item that the media session reports.
 */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerFragmentTest : MainScreenTest() {

    @Test
    fun theMiniPlayerShowsTheSessionsMetadata() {
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Onda Madrid Centro")
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "Los Secretos - Déjame")
            .build()
        val controller = activity.connection.mediaController!!.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(metadata.mediaMetadata as android.media.MediaMetadata)
        idle()
        assertTrue(activity.findViewById<android.view.View>(R.id.cr_player).isShown)
        assertEquals("Onda Madrid Centro", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Los Secretos - Déjame", activity.findViewById<TextView>(R.id.tv_subtitle).text.toString())
    }
}
