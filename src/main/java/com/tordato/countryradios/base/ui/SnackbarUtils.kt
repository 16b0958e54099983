package com.tordato.countryradios.base.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

object SnackbarUtils {

    /**
     * A snackbar with two buttons: the snackbar's own action runs [action1], a second button
     * beside it runs [action2]. Either one dismisses the snackbar, which stands above [anchorView].
     */
    fun showTwoActions(
        view: View,
        message: String,
        duration: Int,
        action1Text: String,
        action2Text: String,
        action1: () -> Unit,
        action2: () -> Unit,
        anchorView: View? = null
    ) {
        val snackbar = Snackbar.make(view, message, duration).setAction(action1Text) { action1() }.setAnchorView(anchorView)
        val content = (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
        // Never stacked: the two actions stay side by side.
        content.setMaxInlineActionWidth(0)
        // A button of the snackbar's own action style, so both actions look alike.
        val secondAction = MaterialButton(content.context, null, R.attr.snackbarButtonStyle).apply {
            text = action2Text
            setTextColor(content.actionView.textColors)
            setOnClickListener {
                snackbar.dismiss()
                action2()
            }
        }
        content.addView(secondAction, content.indexOfChild(content.actionView), LinearLayout.LayoutParams(content.actionView.layoutParams as LinearLayout.LayoutParams))
        snackbar.show()
    }
}
