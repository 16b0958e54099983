package com.tordato.countryradios

object CountryRadiosBillingSkus {
    /**
     * The in-app products that unlock the app (no ads).
     */
    val APP_UNLOCK_SKUS: List<String> = listOf("com.tordato.radios.es.pro")
}
