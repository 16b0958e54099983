package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse

/**
 * The home screen's tabs of the user's country, from the server.
 */
class HomeTabsRepository(private val application: Application) {

    /** Blocking; empty when the server cannot be reached. */
    fun getHomeTabs(topType: String): List<APIResponse.HomeTab> {
        val locale = application.resources.configuration.locales[0].toString()
        val home = API.getHome(AppSettingsManager.getAppCodename(), Preferences.getDefaultCountryCode(), locale, topType)
        return home?.mTabs ?: emptyList()
    }

    /** The tabs with their radio and podcast items; blocking. */
    fun getHomeTabInfos(topType: String): List<HomeTabInfo> = getHomeTabs(topType).map { tab ->
        HomeTabInfo(tab.mKey.orEmpty(), tab.mName.orEmpty(), tab.mTabItems.orEmpty().mapNotNull { item ->
            item.mRadioId?.let { HomeTabPlayableInfo.RadioData(it) } ?: item.mPodcast?.let { HomeTabPlayableInfo.PodcastData(it) }
        })
    }

    companion object {
        const val TOP_TYPE_STATIONS = "stations"
    }
}
