package com.tordato.countryradios.screens.stations

import androidx.lifecycle.ViewModel
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny

/**
 * The stations and regions screens' state: the region whose stations are shown.
 */
class StationsViewModel : ViewModel() {
    val repository = CountryContentRepository(GetLastLocationAny)
    var regionId: Long = -1L
}
