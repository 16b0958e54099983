package com.tordato.countryradios.screens.stations

import androidx.lifecycle.ViewModel
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The stations and regions screens' state: the region whose stations are shown.
 */
class StationsViewModel : ViewModel() {
    val repository = CountryContentRepository(GetLastLocationAny)
    var regionId: Long = -1L
}

/**
 * TODO(#6): the catalogue's regions come with the regions screen; until then a region has no stations.
 */
fun CountryContentRepository.getStationsFromRegion(regionId: Long, limit: Int): List<Radio> = emptyList()
