/*
 * Base for the app's billing component. Subclasses implement connecting, the purchase flow and
 * teardown, and this class keeps the purchase listeners that they read through purchaseListeners.
 * Callers get an instance from getComponent, connect with an optional InitListener, and disconnect
 * when done.
 */
package com.garlano.coreprovider.billing

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.model.AppSkuPrice

abstract class BillingModule {

    /** Listeners */

    interface InitListener {
        fun onInit(success: Boolean)
    }

    interface PurchaseListener {
        fun onAppPurchased(sku : AppSkuPrice, appPurchased : Boolean)
    }


    /** Internals */

    private val mutablePurchaseListeners = ArrayList<PurchaseListener>()
    /**
     * This is a read-only view of the same backing list rather than a copy, so later add and
     * remove calls show through.
     */
    val purchaseListeners : List<PurchaseListener>
            get() = mutablePurchaseListeners


    /** Publics */

    fun addPurchaseListener(listener: PurchaseListener) {
        // Adding the same listener twice keeps one entry.
        if (!mutablePurchaseListeners.contains(listener)) {
            mutablePurchaseListeners.add(listener)
        }
    }

    fun removePurchaseListener(listener: PurchaseListener) {
        mutablePurchaseListeners.remove(listener)
    }


    /** Abstract */

    abstract fun isInitialized(): Boolean
    abstract fun connect(listener : InitListener?)
    abstract fun purchaseInApp(activity: FragmentActivity, sku: String)
    abstract fun disconnect()


    /** Companion */

    companion object {

        // Always returns a BillingModuleImpl built from the three arguments.
        @JvmStatic
        fun getComponent(
            application: Application,
            skusForAppUnlock: List<String>,
            base64PublicKey: String
        ) : BillingModule =
            BillingModuleImpl(
                application,
                skusForAppUnlock,
                base64PublicKey
            )
    }
}
