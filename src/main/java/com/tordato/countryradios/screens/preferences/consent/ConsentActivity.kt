/*
 * The activity only hosts the dialog. Each button reports the answer to the app's adsConsent and
 * then closes the activity. The dialog cannot be cancelled, so back or an outside tap cannot
 * dismiss it without an answer.
 */
package com.tordato.countryradios.screens.preferences.consent

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.MyApplication
import com.tordato.radios.es.R

/**
 * Asks for personalized-ads consent; the answer goes through AdsConsent to every consent listener.
 */
class ConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val consent = MyApplication.instance.adsConsent
        AlertDialog.Builder(this, R.style.Best_Base_Dialog)
            .setTitle(R.string.TRANS_CONSENT_TITLE)
            .setMessage(R.string.TRANS_CONSENT_MESSAGE)
            .setPositiveButton(R.string.TRANS_CONSENT_ACCEPT) { _, _ ->
                consent.consentAccepted()
                // Finishes only after the consent call has been made.
                finish()
            }
            .setNegativeButton(R.string.TRANS_CONSENT_REJECT) { _, _ ->
                consent.consentRejected()
                finish()
            }
            .setCancelable(false)
            .show()
    }
}
