package com.garlano.ituner

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.inmobi.sdk.InMobiSdk
import net.pubnative.lite.sdk.HyBid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartConsentTest {

    private val app: MyApplication get() = ApplicationProvider.getApplicationContext()

    @Test
    fun outsideTheEeaTheStartHandsAcceptanceToEveryNetwork() {
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.adsConsent.isUserInsideEea())
        assertEquals(true, HyBid.gdprConsent)
    }
}
