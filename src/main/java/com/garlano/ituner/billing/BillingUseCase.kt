package com.garlano.ituner.billing

import androidx.fragment.app.FragmentActivity
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import timber.log.Timber

object BillingUseCase {
    /**
     * Starts the store's purchase flow for the app-unlock product; the result comes back through
     * the module's purchase listeners.
     */
    fun triggerAppPurchase(module: BillingModule, activity: FragmentActivity, originSource: String) {
        val sku = MyApplication.instance.getAppUnlockSkus().firstOrNull() ?: return
        Timber.d("triggerAppPurchase(sku=$sku, origin=$originSource)")
        module.purchaseInApp(activity, sku)
    }
}
