/*
 * Bundles a region list, a selected list position and a flag for whether states exist.
 */
package com.tordato.countryradios.screens.stations

import com.garlano.ituner.repositories.model.RegionData

data class RegionsUiData(
    val hasStates: Boolean,
    val regions: List<RegionData>,
    val selectedPosition: Int
)
