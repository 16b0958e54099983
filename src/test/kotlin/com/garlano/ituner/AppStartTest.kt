package com.garlano.ituner

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.itunerlib.R
import net.pubnative.lite.sdk.HyBid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What MyApplication's start leaves behind (JOBS #1).
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    @Test
    fun theStartSetsTheDefaultsAndTheUnpaidAppStaysFree() {
        shadowOf(Looper.getMainLooper()).idle()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals("-1", preferences.getString(app.getString(R.string.pref_key_eq), null))
        assertEquals(15, preferences.getInt(app.getString(R.string.pref_key_sleep_timer_duration), 0))
        assertEquals("00:00", preferences.getString(app.getString(R.string.pref_key_alarm_time), null))
        assertFalse(preferences.getBoolean(app.getString(R.string.pref_key_is_first_launch), true))
        assertTrue(preferences.getLong(app.getString(R.string.pref_key_first_launch_time), 0L) > 0L)

        // Billing connected and found no purchase: the failed verification is recorded, ads stay.
        assertTrue(app.getSharedPreferences("app_unlock", Context.MODE_PRIVATE).contains("app_unlocked"))
        assertTrue(AppSettingsManager.isFree())
    }

    /** Outside the EEA the start accepts consent, and the listeners hand it on to each network. */
    @Test
    fun outsideTheEeaTheStartHandsAcceptanceOnToTheNetworks() {
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.adsConsent.isUserInsideEea())
        assertEquals(true, HyBid.gdprConsent)
    }
}
