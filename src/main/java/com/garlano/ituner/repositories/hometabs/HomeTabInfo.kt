package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.APIResponse

/**
 * A tab of the server's home: its key, its name and its items in the server's order.
 */
data class HomeTabInfo(val key: String, val name: String, val items: List<HomeTabPlayableInfo>)

sealed class HomeTabPlayableInfo {
    data class RadioData(val radioId: Long) : HomeTabPlayableInfo()
    data class PodcastData(val podcast: APIResponse.APIPodcast) : HomeTabPlayableInfo()
}
