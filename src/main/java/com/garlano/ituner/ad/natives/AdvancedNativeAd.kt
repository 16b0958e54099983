/*
 * A FrameLayout that shows a native ad. A load first fills the view with a randomly chosen
 * built-in placeholder ad, then requests a real ad on an IO thread. Back on the main thread, it
 * swaps in the returned view on success, or keeps the placeholder on an error or no fill.
 * `isLoading` and `didLoadSuccessfully` record the outcome for `canReload`. `onDestroy` drops any
 * pending request. The same inflater configuration, built from `layoutResource`, is used for both
 * the placeholder and the request, so the layout must be set before `startLoading`.
 */
package com.garlano.ituner.ad.natives

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.annotation.DrawableRes

import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.ituner.ad.AdManager
import com.garlano.itunerlib.R
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import timber.log.Timber

class AdvancedNativeAd : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Stays true after a success until a later load fails, which keeps `canReload` false.
     */
    private var didLoadSuccessfully = false
    private var isLoading = false
    // Non-negative random id
    private val adId: Long = UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE
    private var layoutResource = R.layout.native_ad
    private val compositeDisposable = CompositeDisposable()

    /**
     * Takes effect only on the next `startLoading`; views already shown are not rebuilt.
     */
    fun setLayoutResource(layoutResource: Int) {
        this.layoutResource = layoutResource
    }

    /**
     * `clear` disposes the pending load so its callbacks no longer touch this view, yet leaves the
     * container usable for a later `startLoading`.
     */
    fun onDestroy() {
        compositeDisposable.clear()
    }

    fun startLoading(forceLoad: Boolean) {
        if (context == null) {
            Timber.e("context and parent view must not be null!")
            return
        }
        // Drops any earlier in-flight load first, so its late callbacks cannot replace the new
        // placeholder.
        compositeDisposable.clear()
        removeAllViews()
        // The placeholder is shown immediately, so the view is never empty while the request runs.
        populateWithRandomInHouse()
        isLoading = true
        // `nativeWrapper` must be set up before this is called; otherwise `!!` throws
        // NullPointerException.
        val disposable = AdManager.nativeWrapper!!.loadAd(context, forceLoad, createNativeViewInflater())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onAdLoaded(), onAdWaterfallException(), onAdWaterfallNoFill())
        compositeDisposable.add(disposable)
    }

    /**
     * On success, the placeholder is replaced by the loaded root view stretched to fill the frame.
     * The overlay lookup afterwards searches the new view tree.
     */
    private fun onAdLoaded(): Consumer<NativeAdRequest.LoadSuccess> {
        return Consumer { loadSuccess ->
            Timber.d("Native ad SUCCESS")
            isLoading = false
            didLoadSuccessfully = true
            removeAllViews()
            addView(
                loadSuccess.nativeRootView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            hideLoadingOverlay()
        }
    }

    /**
     * An error ends like a no fill: the placeholder stays and `canReload` becomes true.
     */
    private fun onAdWaterfallException(): Consumer<Throwable> {
        return Consumer { throwable ->
            Timber.e(throwable, "Native ad waterfall exception: $throwable")
            adNotLoaded()
        }
    }

    /**
     * Completion without an item means no ad was available.
     */
    private fun onAdWaterfallNoFill(): Action {
        return Action {
            Timber.d("Native ad NO FILL")
            adNotLoaded()
        }
    }

    private fun hideLoadingOverlay() {
        // The overlay is optional in the layout; when the id is absent the lookup returns null and
        // nothing changes.
        findViewById<View?>(R.id.loading_overlay)?.visibility = View.GONE
    }

    private fun adNotLoaded() {
        hideLoadingOverlay()
        isLoading = false
        didLoadSuccessfully = false
    }

    /**
     * These ids tell the inflater where the icon, media, headline, call-to-action and price views
     * sit inside `layoutResource`.
     */
    private fun createNativeViewInflater(): NativeAdViewInflater {
        return NativeAdViewInflater(
            layoutResource,
            R.id.ad_icon_container,
            R.id.appinstall_app_icon,
            R.id.ad_media_view_container,
            R.id.appinstall_headline,
            R.id.appinstall_call_to_action,
            R.id.appinstall_price
        )
    }

    /**
     * Inflates without attaching (`false`) so old children can be removed before the new root is
     * added. The layout must contain a headline view, or `!!` throws.
     */
    private fun populateWithRandomInHouse() {
        val inflater = createNativeViewInflater()
        val layoutInflater = LayoutInflater.from(context)
        val adViewBindings = inflater.inflate(layoutInflater, this, false)
        val inHouseAd = InHouseNative.random()
        adViewBindings.headlineView!!.text = inHouseAd.name
        adViewBindings.callToActionView?.let {
            // The call-to-action is made non-clickable, so taps fall through to the root's click
            // listener below.
            if (it is Button) {
                it.text = "INSTALL"
            }
            it.isClickable = false
        }
        adViewBindings.iconView?.let {
            // Clears any previous image before Picasso loads the icon asynchronously.
            it.setImageResource(0)
            Picasso.get().load(inHouseAd.iconRes).into(it)
        }
        removeAllViews()
        addView(adViewBindings.root)
        adViewBindings.root.setOnClickListener {
            // A failure to start the activity, such as no app being able to open the URL, is
            // swallowed, so a tap never crashes.
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(inHouseAd.url)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * True before the first load and after a failed or empty load; false while loading or after a
     * success.
     */
    fun canReload(): Boolean {
        return !isLoading && !didLoadSuccessfully
    }

    /**
     * The hash comes from the random `adId`, so it stays fixed for the instance's lifetime.
     */
    override fun hashCode() = adId.hashCode()

    /**
     * One built-in fallback entry shown while a real ad loads or when none arrives.
     */
    class InHouseNative(
        val name: String,
        val description: String,
        val url: String,
        @param:DrawableRes val iconRes: Int
    ) {
        companion object {
            private val IN_HOUSE_ADS = arrayOf(
                InHouseNative("Solitaire", "Challenging and addictive card game.",
                    "https://play.google.com/store/apps/details?id=solitaire.card.game.free", R.drawable.in_house_solitaire),
                InHouseNative("Word Search", "Can you find the missing words?",
                    "https://play.google.com/store/apps/details?id=word.find", R.drawable.in_house_word),
                InHouseNative("myTuner Radio Free", "More than 180 countries and 30 000 radio stations available in this app",
                    "https://play.google.com/store/apps/details?id=com.garlano.itunerfree", R.drawable.mytuner)
            )

            /**
             * Picks uniformly among the three entries using Kotlin's default Random.
             */
            fun random() = IN_HOUSE_ADS.random()
        }
    }
}
