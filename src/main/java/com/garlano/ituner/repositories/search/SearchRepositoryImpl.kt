/*
 * Runs catalogue searches through the API, collapsing runs of whitespace and sending the app
 * codename, default country code and current locale with each query. The full search caches one
 * result in this singleton and returns it again for the same text within two minutes. The
 * single-list search is never cached.
 */
package com.garlano.ituner.repositories.search

import android.app.Application
import android.os.Build

import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

import java.time.Duration
import java.time.Instant
import java.util.Locale

object SearchRepositoryImpl : SearchRepository {

    /**
     * Holds only the latest non-blank full search. A blank query clears it, and each fresh query
     * replaces it.
     */
    private var lastSearch: LastSearch? = null

    data class LastSearch(val query: String, val results: SearchResult, val timestamp: Instant)

    override fun searchSingle(searchText: String): List<UserSelectable> {
        return if (searchText.isBlank()) {
            listOf()
        } else {
            executeSingle(searchText)
        }
    }

    override fun search(searchText: String): SearchResult {
        lastSearch?.let {
            // toMinutes truncates, so a result 1 minute 59 seconds old is reused, while one
            // exactly 2 minutes old is fetched again.
            if (it.query == searchText && Duration.between(it.timestamp, Instant.now()).toMinutes() < 2) {
                return it.results
            }
        }

        return if (searchText.isBlank()) {
            lastSearch = null
            SearchResult()
        } else {
            val result = execute(searchText)
            lastSearch = LastSearch(searchText, result, Instant.now())
            result
        }
    }

    private fun executeSingle(searchText: String): List<UserSelectable> {
        // Tabs, newlines and repeated spaces become one space, so "rock  fm" is sent as "rock fm".
        // Leading and trailing whitespace is not trimmed.
        val collapsedText = searchText.replace("\\s+".toRegex(), " ")
        val application = MyApplication.instance
        val daoSession = application.daoSession
        val countryCode = Preferences.getDefaultCountryCode()
        val appCodename = AppSettingsManager.getAppCodename()
        val locale = getLocale(application).toString()
        return API.searchSingle(daoSession, collapsedText, appCodename, countryCode, locale)
    }

    private fun execute(searchText: String): SearchResult {
        val collapsedText = searchText.replace("\\s+".toRegex(), " ")
        val application = MyApplication.instance
        val countryCode = Preferences.getDefaultCountryCode()
        val appCodename = AppSettingsManager.getAppCodename()
        val locale = getLocale(application).toString()
        val searchData = API.search2(collapsedText, appCodename, countryCode, locale)
        return SearchResult(
            stations = searchData.stations,
            podcasts = searchData.podcasts,
        )
    }

    private fun getLocale(application: Application): Locale {
        // Below API level 24 only the single deprecated locale exists. From 24 on, the first entry
        // of the list is used.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            application.resources.configuration.locale
        } else {
            application.resources.configuration.locales[0]
        }
    }
}
