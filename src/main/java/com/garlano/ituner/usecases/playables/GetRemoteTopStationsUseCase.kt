package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The country's top stations: the radios of the server's first home tab that lists radios, as
 * far as the catalogue in the database has them.
 */
class GetRemoteTopStationsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {
    /** Blocking: call it off the main thread. */
    operator fun invoke(limit: Int): List<Radio> {
        val radioIds = homeTabsRepository.getHomeTabs(HomeTabsRepository.TOP_TYPE_STATIONS)
            .asSequence()
            .map { tab -> tab.mTabItems.orEmpty().mapNotNull { it.mRadioId } }
            .firstOrNull { it.isNotEmpty() }
            .orEmpty()
        return contentRepository.getStationsWithIdsSorted(radioIds.take(limit))
    }
}
