package com.garlano.ituner.application

import android.content.Context
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.mytuner.dataprovider.api.API

/**
 * The app's identity (codename and store URL, from the manifest) and whether it is the free,
 * ad-supported version. Set up by MyApplication before anything reads it.
 */
object AppSettingsManager {
    private lateinit var codename: String
    private lateinit var appUrl: String
    private lateinit var appUnlockRepository: AppUnlockRepository

    @Volatile
    private var geolocationCodes: List<String>? = null

    @Suppress("UNUSED_PARAMETER")
    fun init(codename: String, appUrl: String, appUnlockRepository: AppUnlockRepository, appUsageTrackerModule: AppUsageTrackerModule) {
        this.codename = codename
        this.appUrl = appUrl
        this.appUnlockRepository = appUnlockRepository
    }

    fun getAppCodename(): String = codename

    fun getAppStoreUrl(): String = appUrl

    /** Free until a purchase unlocks the app. */
    fun isFree(): Boolean = !appUnlockRepository.isAppUnlocked()

    /**
     * The geolocation codes of the user's area, asked from the server once (blocking: call it off
     * the main thread); empty while the server cannot be reached.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getGeolocationCodes(context: Context): List<String> =
        geolocationCodes ?: API.getGeolocation(codename)?.mCodes?.toList()?.also { geolocationCodes = it } ?: emptyList()
}
