package com.garlano.ituner.repositories.model

/**
 * A region (state) of the catalogue, with the number of its stations.
 */
data class RegionData(val id: Long, val name: String, val stationsCount: Int)
