/*
 * Declares a search returning a SearchResult and one returning selectable items.
 */
package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

interface SearchRepository {
    fun search(searchText: String): SearchResult
    fun searchSingle(searchText: String): List<UserSelectable>
}
