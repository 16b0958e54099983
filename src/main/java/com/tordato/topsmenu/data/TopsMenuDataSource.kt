/*
 * Declares two consent operations: showing a consent dialog on an activity with caller-supplied
 * texts and privacy policy URL, and setting consent.
 */
package com.tordato.topsmenu.data

import androidx.appcompat.app.AppCompatActivity
import com.tordato.topsmenu.screens.TopsMenuConsentDialog

interface TopsMenuDataSource {
    fun showConsentDialog(
        activity: AppCompatActivity,
        listener: TopsMenuConsentDialog.Listener,
        title: String,
        message: String,
        continueLabel: String,
        privacyPolicyURL: String,
    )

    fun changeConsent(hasConsent: Boolean)
}
