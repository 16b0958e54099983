/*
 * Shows a tooltip at most once per preference name, as a popup of an icon and text dropped below
 * its anchor.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.preference.PreferenceManager

object TooltipUtils {

    /**
     * Shows the tooltip over [anchorView] once per [preferenceName]. A tap dismisses it and runs
     * [onTooltipDismissWithTap].
     */
    fun showTooltip(
        activity: Activity,
        tooltipTitle: String,
        @DrawableRes iconResId: Int,
        anchorView: View,
        preferenceName: String,
        onTooltipDismissWithTap: () -> Unit
    ) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The flag is written before anything is shown, so the tooltip counts as seen even if the
        // user never taps it.
        if (preferences.getBoolean(preferenceName, false)) return
        preferences.edit().putBoolean(preferenceName, true).apply()

        val content = TextView(activity).apply {
            text = tooltipTitle
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            // An iconResId of 0 draws no icon.
            setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
        }
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The listener closes the popup that holds it, so the popup has to be created before the
        // listener is set.
        content.setOnClickListener {
            popup.dismiss()
            onTooltipDismissWithTap()
        }
        // Placed under the anchor's bottom-left corner, with no offset.
        popup.showAsDropDown(anchorView)
    }
}
