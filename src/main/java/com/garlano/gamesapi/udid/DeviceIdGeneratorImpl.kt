/*
 * Returns a new random version-4 UUID string on each call.
 */
package com.garlano.gamesapi.udid

import java.util.UUID

object DeviceIdGeneratorImpl : DeviceIdGenerator {
    final override fun generateId(): String =
        UUID.randomUUID().toString()
}
