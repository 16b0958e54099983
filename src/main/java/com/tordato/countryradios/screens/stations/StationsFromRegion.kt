/*
 * Fetches the radios of the view model's current region from its repository, passing -1 as the
 * second argument.
 */
package com.tordato.countryradios.screens.stations

import com.garlano.mytuner.dataprovider.db.objects.Radio

class StationsFromRegion(private val viewModel: StationsViewModel) {

    operator fun invoke(): List<Radio> {
        return viewModel.repository.getStationsFromRegion(viewModel.regionId, -1)
    }
}
