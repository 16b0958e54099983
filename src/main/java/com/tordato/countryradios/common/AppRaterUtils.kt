/*
 * Prompts for a rating with a themed alert dialog. The positive button starts a view intent on the
 * store URL from AppSettingsManager, and cancel only closes the dialog.
 */
package com.tordato.countryradios.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.garlano.ituner.application.AppSettingsManager
import com.tordato.radios.es.R

object AppRaterUtils {

    /**
     * Asks the user to rate the app; yes opens the app's store page.
     */
    fun showRater(activity: Activity) {
        // A finishing activity can no longer host a new dialog window, so nothing is shown.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity, R.style.Best_Base_Dialog)
            .setTitle(R.string.TRANS_RATER_TITLE)
            .setMessage(activity.getString(R.string.TRANS_RATER_MESSAGE, activity.getString(R.string.app_name)))
            .setPositiveButton(R.string.TRANS_GENERAL_OK) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppSettingsManager.getAppStoreUrl())))
            }
            .setNegativeButton(R.string.TRANS_GENERAL_CANCEL, null)
            .show()
    }
}
