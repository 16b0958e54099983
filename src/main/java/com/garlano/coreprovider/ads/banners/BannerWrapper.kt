/*
 * Runs a waterfall of banner networks inside a container view, tied to an activity's lifecycle.
 * onStart stores the activity and container and calls load, which snapshots the factory's network
 * order, starts the first network and schedules a periodic full reload. Each failure advances
 * networksIndex cyclically through onLoadError and loadNextBanner. Each success shows the banner
 * and resets the index. onStop and onDestroy clear pending handler work and destroy the current
 * banner, and onDestroy also empties and hides the container.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.AdsConsent
import timber.log.Timber

internal class BannerWrapper(
    private val waterfallName: String,
    private val factory: BannerFactory,
    private val dynamicParameters: BannerDynamicParameters,
    private val consentModule: AdsConsent,
    private val paidEventListener: AdsPaidEventListener,
) : BannerListener {

    private var banner: BannerBase? = null
    private var isRunning = false
    private var activity: Activity? = null
    private var bannerContainer: ViewGroup? = null
    /**
     * Snapshot of the factory's order taken in load, so one order is kept until the next reload.
     */
    private var networksLoadingOrder: MutableList<String> = ArrayList()

    /**
     * Position in networksLoadingOrder of the network being tried; it goes back to 0 after a
     * success or a stop.
     */
    private var networksIndex = 0
    private val loadBannerHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Bound to the looper of the thread that builds the wrapper, whereas loadBannerHandler always
     * uses the main looper.
     */
    private val resetWaterfallHandler: Handler = Handler(Looper.myLooper()!!)

    @Synchronized
    fun onCreate() {
        isRunning = false
    }

    @Synchronized
    fun onStart(activity: Activity, container: ViewGroup) {
        this.activity = activity
        this.bannerContainer = container
        isRunning = true
        load()
    }

    @Synchronized
    fun onStop() {
        isRunning = false
        stopAdRotation()
        destroyBanner()
    }

    @Synchronized
    fun onDestroy() {
        isRunning = false
        stopAdRotation()
        destroyBanner()
        bannerContainer?.let { container ->
            container.removeAllViews()
            container.visibility = View.GONE
            bannerContainer = null
        }
    }

    private fun load() {
        stopAdRotation()
        if (activity != null && bannerContainer != null && isRunning) {
            destroyBanner()
            networksLoadingOrder.clear()
            networksLoadingOrder.addAll(factory.currentNetworksOrder)
            loadNextBanner(false)
            scheduleWaterfallReset()
        }
    }

    private fun scheduleWaterfallReset() {
        resetWaterfallHandler.removeCallbacksAndMessages(null)
        // Every restartTimeMillis the whole waterfall restarts from the first network, even while
        // a banner is shown.
        resetWaterfallHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.w("BannerWrapper reset!")
                load()
                resetWaterfallHandler.postDelayed(this, dynamicParameters.restartTimeMillis)
            }
        }, dynamicParameters.restartTimeMillis)
    }

    private fun stopAdRotation() {
        loadBannerHandler.removeCallbacksAndMessages(null)
        resetWaterfallHandler.removeCallbacksAndMessages(null)
        // Resetting the index here means any later start begins with the first network again.
        networksIndex = 0
    }

    private fun destroyBanner() {
        banner?.destroy()
        banner = null
    }

    private fun show() {
        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            //Something has been unexpectedly null after loaded
            stopAdRotation()
            return
        }

        banner?.run {
            // Inside run the receiver is the BannerBase, so banner here is its View and nickname
            // is its nickname, not the wrapper's fields.
            val adView = banner
            if (adView != null) {
                Timber.d("showing $nickname banner")
                (adView.parent as? ViewGroup)?.removeView(adView)
                Handler(Looper.getMainLooper()).post {
                    bannerContainer?.run {
                        removeAllViews()
                        addView(
                            adView,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            ),
                        )
                        visibility = View.VISIBLE
                        networksIndex = 0
                    }
                }
            } else {
                onLoadError()
            }
        }
    }

    @Synchronized
    @Suppress("KotlinConstantConditions")
    private fun loadNextBanner(delayed: Boolean) {
        // The let blocks copy the mutable fields into locals so the null checks below can
        // smart-cast them.
        activity.let { act ->
            bannerContainer.let { container ->
                if (act != null && networksLoadingOrder.isNotEmpty() && container != null && isRunning) {
                    banner?.destroy()
                    banner = null

                    try {

                        val newBanner = factory.createBanner(networksLoadingOrder[networksIndex], this)
                        banner = newBanner
                        // Only a wrap-around to index 0 after a failure waits. Example with order
                        // A, B, C: A fails, index becomes 1, delay 0; B and C fail, index becomes
                        // (2+1)%3 = 0 with delayed true, so the next A load waits 20000 ms.
                        val actualDelay = when {
                            networksIndex > 0 -> 0L // no delay if it is not the first waterfall loop
                            delayed -> FIRST_AD_LOAD_TIME // some delay
                            else -> 0L // no delay
                        }
                        // Only one pending load is kept; a newer step cancels any queued one.
                        loadBannerHandler.removeCallbacksAndMessages(null)
                        loadBannerHandler.postDelayed({
                            try {
                                newBanner.load(act, consentModule.arePersonalizedAdsDisabled(), this, paidEventListener)
                            } catch (exception: Exception) {
                                Timber.e(exception, "Banner load exception")
                                onLoadError()
                            }
                        }, actualDelay)

                        // During that pause after a fully failed round, the container stays hidden
                        // until a banner loads.
                        if (networksIndex == 0 && delayed) {
                            container.visibility = View.GONE
                        }
                    } catch (e: IllegalArgumentException) {
                        // Handed on through the handler, with a full failed round's wait, as a
                        // failed load is, so a factory that knows no network does not recurse.
                        loadBannerHandler.postDelayed({ onLoadError() }, if (networksIndex == 0 && delayed) FIRST_AD_LOAD_TIME else 0L)
                    }
                } else {
                    // A missing precondition ends the rotation instead of retrying.
                    stopAdRotation()
                }
            }
        }
    }

    override fun onLoadError() {
        // The name is used only for the log; an index outside the list logs as INVALID.
        val nickname =
            when (networksIndex) {
                in networksLoadingOrder.indices -> networksLoadingOrder[networksIndex]
                else -> "INVALID"
            }

        Timber.e("Error when showing $nickname banner.")
        // Advances cyclically, so after the last network it returns to the first, and
        // loadNextBanner then applies the long delay.
        networksIndex = (networksIndex + 1) % networksLoadingOrder.size
        loadNextBanner(true)
    }

    override fun onLoadSuccess() {
        show()
    }

    companion object {
        /**
         * Milliseconds to wait before retrying the first network after a full round of failures.
         */
        private const val FIRST_AD_LOAD_TIME: Long = 20000
        private const val DEFAULT_REFRESH_TIME_SECONDS = 20
        const val DEFAULT_RESTART_TIME_SECONDS = 120
    }
}
