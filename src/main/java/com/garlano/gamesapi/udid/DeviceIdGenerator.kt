/*
 * Produces a device identifier string for the games API.
 */
package com.garlano.gamesapi.udid

interface DeviceIdGenerator {
    fun generateId(): String
}
