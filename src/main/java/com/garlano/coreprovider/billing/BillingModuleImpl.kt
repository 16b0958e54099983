/*
 * Connects to Google Play Billing and reports at connect time whether an app-unlock SKU is already
 * owned. It also launches in-app purchase flows and forwards new unlock purchases, with their
 * price, to the purchase listeners. The owned check and new purchases both go through unlockSku,
 * which keeps a purchase only when its RSA signature over the purchase JSON verifies. Purchases
 * and price queries use the client that connect starts; disconnect ends that connection.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.garlano.coreprovider.billing.model.AppSkuPrice
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import timber.log.Timber

/**
 * Play Billing for the app-unlock SKUs. A purchase counts only when its signature verifies with
 * the app's public key: without a key, nothing does.
 */
class BillingModuleImpl(
    application: Application,
    private val skusForAppUnlock: List<String>,
    private val base64PublicKey: String,
) : BillingModule(), PurchasesUpdatedListener {

    /**
     * The builder registers this object as the purchases listener, so the results of launched
     * flows arrive in onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()

    override fun isInitialized(): Boolean = client.isReady

    /** Reports whether an app-unlock SKU is owned; false when billing is unavailable. */
    override fun connect(listener: InitListener?) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup reports not unlocked, the same answer as owning nothing.
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    listener?.onInit(false)
                    return
                }
                // Only INAPP purchases are checked, and a single signed unlock purchase among them
                // is enough to report true.
                client.queryPurchasesAsync(SkuType.INAPP) { result, purchases ->
                    listener?.onInit(result.responseCode == BillingResponseCode.OK && purchases.any { unlockSku(it) != null })
                }
            }

            // A lost connection is only logged; nothing here reconnects.
            override fun onBillingServiceDisconnected() {
                Timber.w("Billing service disconnected")
            }
        })
    }

    override fun purchaseInApp(activity: FragmentActivity, sku: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(SkuType.INAPP).build()
        val result = client.launchBillingFlow(activity, params)
        // A failed launch is only logged, and the caller is not told.
        if (result.responseCode != BillingResponseCode.OK) Timber.w("Billing flow for $sku failed: ${result.responseCode}")
    }

    override fun disconnect() {
        client.endConnection()
    }

    /** A completed purchase of an app-unlock SKU reaches the purchase listeners with its price. */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // A cancelled or failed flow changes nothing, and a null purchase list counts as empty.
        if (billingResult.responseCode != BillingResponseCode.OK) return
        purchases.orEmpty().mapNotNull { unlockSku(it) }.forEach { sku ->
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(SkuType.INAPP).build()
            // Each unlock SKU gets its own details query. If no details come back, the price falls
            // back to zero micros with an empty currency code, and the listeners are still told.
            client.querySkuDetailsAsync(params) { _, details ->
                val price = details.orEmpty().firstOrNull()
                    ?.let { AppSkuPrice(sku, it.priceAmountMicros, it.priceCurrencyCode) }
                    ?: AppSkuPrice(sku, 0L, "")
                purchaseListeners.forEach { it.onAppPurchased(price, true) }
            }
        }
    }

    /**
     * Picks the first SKU of the purchase that is in skusForAppUnlock, then drops it to null if
     * the signature fails. For example, skus [a, b] with unlock list [b] gives b only when the
     * signature verifies.
     */
    private fun unlockSku(purchase: Purchase): String? =
        purchase.skus.firstOrNull { it in skusForAppUnlock }
            ?.takeIf { isSignatureValid(purchase.originalJson, purchase.signature) }

    /**
     * Decodes the X.509 public key from Base64 and checks a SHA1withRSA signature over the JSON
     * bytes. A malformed key, bad Base64 or a signature that does not verify all give false.
     */
    private fun isSignatureValid(data: String, signature: String): Boolean = try {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            // Kotlin's toByteArray encodes the JSON as UTF-8.
            update(data.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: GeneralSecurityException) {
        false
    } catch (e: IllegalArgumentException) {
        false
    }
}
