/*
 * Starts MainActivity, idles the main looper so that work posted during setup runs, then checks
 * three things: the bottom bar exists, the connection holds a media controller, and the analytics
 * user property listing_type is list.
 */
package com.tordato.countryradios.screens.main

import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.countryradios.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen comes up, connects to the media service and reports the listing type, list by
 * default.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest : AppTest() {

    @Test
    fun theMainScreenShowsAndConnectsToTheMediaService() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById(com.tordato.radios.es.R.id.cr_bottombar))
        assertNotNull(activity.connection.mediaController)
        assertEquals("list", FirebaseAnalytics.getInstance(app).userProperties["listing_type"])
    }
}
