/*
 * Wall-clock epoch time in whole seconds; milliseconds are truncated.
 */
package com.garlano.ituner.utils

object Utils {
    fun getCurrentTimeInSeconds(): Long = System.currentTimeMillis() / 1000
}
