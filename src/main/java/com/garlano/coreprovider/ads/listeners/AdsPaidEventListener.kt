/*
 * Receives each paid-event report, tagged with the ad format that earned it.
 */
package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue

interface AdsPaidEventListener {
    fun onPaidEvent(adType: PaidAdType, adValue: PaidAdValue)
}
