/*
 * Connects BillingModule through getComponent and checks what reaches its InitListener and
 * PurchaseListener before and after a purchase is recorded through the BillingClient class used
 * here. Each test instance makes a fresh RSA key pair. The public half goes to the module as the
 * app's key, and the private half signs the purchase JSON, so a purchase counts only against the
 * matching key.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.garlano.coreprovider.billing.model.AppSkuPrice
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app-unlock purchase as MyApplication drives it, over the Play Billing stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BillingModuleImplTest {

    private lateinit var app: Application
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    /**
     * The X.509 encoding of the public key, in Base64 without line breaks, which is the form
     * handed to getComponent.
     */
    private val publicKey get() = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    private val inits = mutableListOf<Boolean>()
    private val purchases = mutableListOf<AppSkuPrice>()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call builds and connects a component and then idles, so the InitListener result is
     * already in inits when it returns.
     */
    private fun connected(key: String): BillingModule = BillingModule.getComponent(app, listOf(SKU), key).apply {
        addPurchaseListener(object : BillingModule.PurchaseListener {
            override fun onAppPurchased(sku: AppSkuPrice, appPurchased: Boolean) {
                purchases += sku
            }
        })
        connect(object : BillingModule.InitListener {
            override fun onInit(success: Boolean) {
                inits += success
            }
        })
        idle()
    }

    /** What the user's purchase on the store would be: its JSON, signed with the app's key. */
    private fun recordPurchase() {
        val json = """{"productId":"$SKU","purchaseToken":"token-1"}"""
        // Signs the JSON bytes with SHA1withRSA using the private key that matches publicKey, and
        // encodes the result in Base64 without line breaks.
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(json.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        BillingClient.recordPurchase(app, Purchase(json, signature))
        idle()
    }

    @Test
    fun unpaidUntilAPurchaseIsRecordedWhichReachesTheListenersWithItsPrice() {
        BillingClient.addProduct(app, SkuDetails("""{"productId":"$SKU","price_amount_micros":2990000,"price_currency_code":"EUR"}"""))
        val billing = connected(publicKey)
        // Nothing has been bought yet, so the first connect reports false.
        assertEquals(listOf(false), inits)

        billing.purchaseInApp(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), SKU)
        idle()
        // The purchase flow on its own records no purchase, so no listener call follows.
        assertEquals("the flow ends unpaid", emptyList<AppSkuPrice>(), purchases)

        recordPurchase()
        // The price of 2 990 000 micros in EUR comes from the product registered at the start.
        assertEquals(listOf(AppSkuPrice(SKU, 2_990_000L, "EUR")), purchases)
        connected(publicKey)
        assertEquals(listOf(false, true), inits)
    }

    @Test
    fun withoutTheAppsKeyNoPurchaseCounts() {
        connected("")
        recordPurchase()
        // Both connects report false, and the signed purchase never reaches the listener.
        connected("")
        assertEquals(listOf(false, false), inits)
        assertEquals(emptyList<AppSkuPrice>(), purchases)
    }

    private companion object {
        const val SKU = "app_unlock"
    }
}
