/*
 * Exposes the list of test device ids, which is rebuilt as an empty list on every read.
 */
package com.garlano.coreprovider.test

object AdMobTestDevices {

    val testDevices: List<String>
        get() = listOf<String>()
}
