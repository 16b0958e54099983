package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import androidx.preference.PreferenceManager
import com.tordato.radios.es.R

enum class ListingType { LIST, GRID }

/**
 * How the lists are presented, as chosen in the preferences; list by default.
 */
object GetListingTypeUseCase {
    operator fun invoke(application: Application): ListingType {
        val value = PreferenceManager.getDefaultSharedPreferences(application)
            .getString(application.getString(R.string.pref_key_listing_type), null)
        return ListingType.entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: ListingType.LIST
    }
}
