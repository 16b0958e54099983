/*
 * Implements the consent data source with methods that do nothing: no dialog appears, the listener
 * is never called and consent changes are ignored.
 */
package com.tordato.topsmenu.data

import androidx.appcompat.app.AppCompatActivity
import com.tordato.topsmenu.screens.TopsMenuConsentDialog

object TopsMenuNoopResource : TopsMenuDataSource {
    override fun showConsentDialog(
        activity: AppCompatActivity,
        listener: TopsMenuConsentDialog.Listener,
        title: String,
        message: String,
        continueLabel: String,
        privacyPolicyURL: String
    ) = Unit

    override fun changeConsent(hasConsent: Boolean) = Unit
}
