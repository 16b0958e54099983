package com.tordato.countryradios.screens.main

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import com.garlano.ituner.media.service2.MediaService2
import com.tordato.countryradios.CountryRadiosApplication
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen comes up and connects to the media service (JOBS #1).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private val app: CountryRadiosApplication get() = ApplicationProvider.getApplicationContext()

    /** Kept in a field: the framework's service binder holds the service only weakly. */
    private lateinit var mediaService: MediaService2

    @Before
    fun registerMediaService() {
        // Robolectric binds services to a null binder unless one is registered for the component.
        mediaService = Robolectric.buildService(MediaService2::class.java).create().get()
        val binder = mediaService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java), binder)
    }

    @Test
    fun theMainScreenShowsAndConnectsToTheMediaService() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById(com.tordato.radios.es.R.id.cr_bottombar))
        assertNotNull(activity.connection.mediaController)
    }
}
