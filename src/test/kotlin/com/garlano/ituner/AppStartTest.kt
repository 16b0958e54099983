package com.garlano.ituner

import android.content.Context
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppSettingsManager
import com.tordato.countryradios.CountryRadiosBillingSkus
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.robolectric.Robolectric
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
 * What MyApplication's start leaves behind.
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

    /**
     * The manifest holds no billing key, so a purchase the store reports is not verified and
     * nothing unlocks; a purchase that passed verification (the billing module's listeners are where a
     * verified purchase arrives) unlocks the app and stops the ads.
     */
    @Test
    fun onlyAVerifiedPurchaseUnlocksTheAppAndStopsTheAds() {
        shadowOf(Looper.getMainLooper()).idle()
        val sku = CountryRadiosBillingSkus.APP_UNLOCK_SKUS.first()
        BillingClient.recordPurchase(app, Purchase("""{"productId":"$sku"}""", "not-signed"))
        app.billingModule.connect(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppSettingsManager.isFree())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bannerContainer = FrameLayout(activity)
        AdManager.onCreate(activity)
        AdManager.onStart(activity, bannerContainer)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, bannerContainer.childCount)

        app.billingModule.purchaseListeners.forEach { it.onAppPurchased(AppSkuPrice(sku, 990_000, "EUR"), true) }
        assertFalse(AppSettingsManager.isFree())
        AdManager.onStart(activity, bannerContainer)
        assertEquals(View.GONE, bannerContainer.visibility)
        assertFalse(AdManager.canLoadInterstitials())
        val mrecContainer = FrameLayout(activity)
        AdManager.startMrecBanners(activity, mrecContainer)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, mrecContainer.childCount)
    }

    /** Outside the EEA the start accepts consent, and the listeners hand it on to each network. */
    @Test
    fun outsideTheEeaTheStartHandsAcceptanceOnToTheNetworks() {
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.adsConsent.isUserInsideEea())
        assertEquals(true, HyBid.gdprConsent)
    }
}
