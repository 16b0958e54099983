/*
 * Turns a layout resource and a set of view ids into a Bindings holder, so ad network code can
 * fill asset views without knowing the layout. The caller decides whether the inflated root is
 * added to the parent.
 */
package com.garlano.coreprovider.ads.natives.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * Inflates a native ad layout and finds its parts; a part the layout lacks is null.
 */
class NativeAdViewInflater(
    @LayoutRes private val layoutRes: Int,
    @IdRes private val iconContainerId: Int,
    @IdRes private val iconId: Int,
    @IdRes private val mediaContainerId: Int,
    @IdRes private val headlineId: Int,
    @IdRes private val callToActionId: Int,
    @IdRes private val priceId: Int,
) {
    /**
     * Holds the inflated root and each asset view. Any asset may be null, so callers check before
     * setting content.
     */
    class Bindings(
        val root: View,
        val iconContainer: View?,
        val iconView: ImageView?,
        val mediaContainer: ViewGroup?,
        val headlineView: TextView?,
        val callToActionView: View?,
        val priceView: TextView?,
    )

    fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup, attach: Boolean): Bindings {
        /**
         * With attachToRoot false, inflate returns the layout's own root rather than the parent,
         * so the lookups below search only this layout; the parent still supplies layout
         * parameters.
         */
        val root = layoutInflater.inflate(layoutRes, parent, false)
        if (attach) parent.addView(root)
        return Bindings(
            root,
            root.findViewById(iconContainerId),
            root.findViewById(iconId),
            root.findViewById(mediaContainerId),
            root.findViewById(headlineId),
            root.findViewById(callToActionId),
            root.findViewById(priceId),
        )
    }
}
