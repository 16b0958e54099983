/*
 * Presents a fused LocationResult as WeplanLocationResultReadable, together with the settings that
 * were active when it arrived.
 */
package com.zalrobex.utils.location.repository

import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationResultReadable
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.google.android.gms.location.LocationResult

class WrappedLocationResult(locationResult: LocationResult,
                            override val settings: WeplanLocationSettings) : WeplanLocationResultReadable {
    /**
     * Both wrappers are built on first access and then reused; each entry of locationList is
     * wrapped separately.
     */
    override val lastLocation: WeplanLocation by lazy {
        WrappedLocation(locationResult.lastLocation)
    }

    override val locationList: List<WeplanLocation> by lazy {
        locationResult.locations.map { WrappedLocation(it) }
    }
}
