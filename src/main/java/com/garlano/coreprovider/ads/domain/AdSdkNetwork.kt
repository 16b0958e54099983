/*
 * The ad SDKs a configuration can name; the factories shown reject HUAWEI.
 */
package com.garlano.coreprovider.ads.domain

enum class AdSdkNetwork {
    ADMOB,
    HUAWEI,
}
