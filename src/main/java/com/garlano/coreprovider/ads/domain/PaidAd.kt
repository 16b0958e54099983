/*
 * Which ad format earned revenue, and the amount in micros.
 */
package com.garlano.coreprovider.ads.domain

enum class PaidAdType {
    BANNER,
    INTERSTITIAL,
    NATIVE,
    APP_OPEN,
}

data class PaidAdValue(val valueMicros: Long, val currencyCode: String)
