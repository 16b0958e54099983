/*
 * A SKU's price in micros, with its currency code.
 */
package com.garlano.coreprovider.billing.model

data class AppSkuPrice(val sku: String, val priceMicros: Long, val currencyCode: String)
