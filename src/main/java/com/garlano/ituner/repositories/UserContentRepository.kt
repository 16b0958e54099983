package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity

/**
 * The user's favorites and recently played items, in the database.
 */
class UserContentRepository {

    private val daoSession get() = MyApplication.instance.daoSession

    /** The most recently played radio, or null. */
    fun getFirstRecentRadio(): UserSelectedEntity? =
        UserSelectedEntity.getRecents(daoSession).firstOrNull { it.mediaType == UserSelectedEntity.MediaType.RADIO }

    /** The recently played items, the most recent first. */
    fun getRecents(): List<UserSelectedEntity> = UserSelectedEntity.getRecents(daoSession)

    /** The favorites, in their order. */
    fun getFavorites(): List<UserSelectedEntity> = UserSelectedEntity.getFavorites(daoSession)

    /** Adds the item to the favorites or removes it; true when it is a favorite now. */
    fun toggleFavorite(item: UserSelectable): Boolean {
        val favorite = !UserSelectedEntity.isFavorite(daoSession, item)
        UserSelectedEntity.setFavorite(daoSession, item, favorite)
        return favorite
    }
}
