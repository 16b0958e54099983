package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

class RecentFavoritesUseCase(private val repository: UserContentRepository = UserContentRepository()) {
    /** Runs on the calling thread; true when the item was added to the favorites. */
    fun toggleFavoriteSync(item: UserSelectable): Boolean =
        repository.toggleFavorite(item).also { if (it) MyApplication.instance.analyticsManager.addedToFavorites() }
}
