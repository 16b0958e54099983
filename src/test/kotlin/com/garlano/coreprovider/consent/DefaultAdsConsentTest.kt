/*
 * Builds DefaultAdsConsent over the ConsentInformation singleton with a debug geography, then
 * checks how the user's choice is stored and passed to every listener. Listeners are numbered in
 * the order they were registered, so the heard list shows both who was called and in which order.
 */
package com.garlano.coreprovider.consent

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The consent choice as ConsentActivity and MyApplication make it.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultAdsConsentTest {

    private lateinit var app: Application
    private val heard = mutableListOf<String>()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
    }

    private fun consent(geography: DebugGeography): AdsConsent {
        // The app's start has already accepted consent outside the EEA.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.UNKNOWN
        // Both values are set before DefaultAdsConsent is built and the looper is idled, so the
        // consent info it obtains matches this geography.
        ConsentInformation.getInstance(app).debugGeography = geography
        return DefaultAdsConsent(app, "pub-test").apply {
            repeat(2) { n ->
                addListener(object : AdsConsentListener {
                    override fun onConsentAccepted() {
                        heard += "accepted $n"
                    }

                    override fun onConsentRejected() {
                        heard += "rejected $n"
                    }
                })
            }
            // Idling lets the remote consent info request complete, which the EEA test checks
            // next.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun insideTheEeaAcceptAndRejectStoreTheChoiceAndReachEveryListener() {
        val consent = consent(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        assertTrue(consent.hasObtainedRemoteConsentInfo())
        assertTrue(consent.shouldDisplayConsentPopup())

        consent.consentRejected()
        assertEquals(listOf("rejected 0", "rejected 1"), heard)
        assertTrue(consent.hasUserSeenGdprDialog())
        assertTrue(consent.arePersonalizedAdsDisabled())
        // Once a choice is stored, the popup is no longer needed.
        assertFalse(consent.shouldDisplayConsentPopup())

        // A later accept replaces the rejection, and both listeners hear it again.
        consent.consentAccepted()
        assertEquals(listOf("rejected 0", "rejected 1", "accepted 0", "accepted 1"), heard)
        assertTrue(consent.hasUserConsentedPersonalizedAds())
        assertFalse(consent.arePersonalizedAdsDisabled())
    }

    @Test
    fun outsideTheEeaAcceptanceReachesTheListenersWithoutBeingStored() {
        val consent = consent(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA)
        assertFalse(consent.shouldDisplayConsentPopup())

        consent.consentAcceptedOutsideEEA()
        assertEquals(listOf("accepted 0", "accepted 1"), heard)
        // hasUserSeenGdprDialog stays false after this call, unlike after consentRejected inside
        // the EEA.
        assertFalse(consent.hasUserSeenGdprDialog())
    }
}
