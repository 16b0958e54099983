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

    companion object {
        const val TOP_TYPE_STATIONS = "stations"
    }
}
