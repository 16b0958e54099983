// Stand-in for the Google Play Billing Library (not served by Maven Central). There is no Play
// Store: nothing is owned and a started purchase flow ends as cancelled by the user, so the app
// stays unpaid. Only a test's own call (recordPurchase) records a purchase; products the test adds
// (addProduct) give the prices. Results arrive on the main looper. The store is per application.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap
import org.json.JSONObject

class BillingClient private constructor(private val store: Store, private val listener: PurchasesUpdatedListener) {

    object SkuType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    var isReady = false
        private set

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, unlike the
     * library, whose connection can fail or drop.
     */
    fun startConnection(listener: BillingClientStateListener) = post {
        isReady = true
        store.clients += this
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
        store.clients -= this
    }

    /**
     * skuType is ignored, so every recorded purchase comes back whatever the type, unlike the
     * library, which returns only the owned purchases of the type asked for.
     */
    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = post {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), store.purchases.toList())
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = post {
        // The params' skuType is not checked either; only the SKU list filters the added products,
        // whereas the library queries by type.
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), store.products.filter { it.sku in params.skusList })
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build() = BillingClient(storeOf(context), requireNotNull(listener) { "No PurchasesUpdatedListener" })
    }

    internal class Store {
        val clients = mutableListOf<BillingClient>()
        val purchases = mutableListOf<Purchase>()
        val products = mutableListOf<SkuDetails>()
    }

    companion object {
        private val stores = WeakHashMap<Context, Store>()

        private fun storeOf(context: Context) = synchronized(stores) { stores.getOrPut(context.applicationContext) { Store() } }

        private fun post(action: () -> Unit) {
            Handler(Looper.getMainLooper()).post(action)
        }

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /** Test only: a product of the store, for its price. */
        fun addProduct(context: Context, details: SkuDetails) {
            storeOf(context).products += details
        }

        /** Test only: the user bought [purchase]; connected clients are told at once. */
        fun recordPurchase(context: Context, purchase: Purchase) {
            val store = storeOf(context)
            store.purchases += purchase
            store.clients.forEach { client ->
                post { client.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase)) }
            }
        }
    }
}

class BillingResult(val responseCode: Int)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?)
}

/** A purchase as the store signs it: its JSON and the signature of that JSON. */
class Purchase(val originalJson: String, val signature: String) {
    val skus: List<String> = listOf(JSONObject(originalJson).getString("productId"))
}

class SkuDetails(originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String = json.getString("productId")
    val priceAmountMicros: Long = json.getLong("price_amount_micros")
    val priceCurrencyCode: String = json.getString("price_currency_code")
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>): Builder = apply { this.skus = skus }

        fun setType(type: String): Builder = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val sku: String, val skuType: String) {
    class Builder internal constructor() {
        private var sku = ""
        private var type = BillingClient.SkuType.INAPP

        fun setSku(sku: String): Builder = apply { this.sku = sku }

        fun setType(type: String): Builder = apply { this.type = type }

        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
