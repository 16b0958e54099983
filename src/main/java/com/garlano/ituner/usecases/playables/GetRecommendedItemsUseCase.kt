/*
 * Turns a home tab's items into playable objects, keeping at most maxElementsInBlock of them. It
 * fetches every radio with one repository call, then walks the items in order, adding radios the
 * repository returned and building podcasts from the API data. The function checks for
 * cancellation before the lookup, whenever the result size is a multiple of 50, and at the end.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * The items of a tab of the server's home: its radios as far as the catalogue has them, and its
 * podcasts as given, in the server's order.
 */
class GetRecommendedItemsUseCase(val contentRepository: CountryContentRepository) {
    suspend operator fun invoke(tab: HomeTabInfo, maxElementsInBlock: Int): List<UserSelectable> =
        coroutineScope { getItemsBlock(this@GetRecommendedItemsUseCase, tab, maxElementsInBlock) }
}

private suspend fun CoroutineScope.getItemsBlock(useCase: GetRecommendedItemsUseCase, tab: HomeTabInfo, maxElementsInBlock: Int): List<UserSelectable> {
    // security for empty list
    val limitedData = tab.items.take(maxElementsInBlock)
    if (limitedData.isEmpty())
        return listOf()

    // get radios
    val radioData = limitedData.filterIsInstance(HomeTabPlayableInfo.RadioData::class.java)
    val radiosIds = radioData.map { it.radioId }
    ensureActive()
    val radiosById = useCase.contentRepository.getStationsWithIds(radiosIds)
    // join results
    val resultList = mutableListOf<UserSelectable>()
    limitedData.forEach { playableItem ->
        when (playableItem) {
            is HomeTabPlayableInfo.RadioData -> radiosById[playableItem.radioId]?.let {
                resultList.add(it)
            }

            is HomeTabPlayableInfo.PodcastData -> resultList.add(
                Podcast(
                    playableItem.podcast.mId,
                    playableItem.podcast.mName,
                    null,
                    playableItem.podcast.mArtistName,
                    playableItem.podcast.mArtworkUrl
                )
            )
        }
        // Also fires at size 0, and fires again while skipped radios leave the size unchanged.
        if (resultList.size % 50 == 0) {
            ensureActive()
        }
    }
    ensureActive()
    return resultList
}
