/*
 * Actions that SearchFragment handles: a clicked result to open, or a MediaType ordinal whose
 * section expands.
 */
package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

sealed class SearchUiActions {
    data class SelectedListItem(val item: UserSelectable) : SearchUiActions()
    data class ShowMoreResults(val type: Int) : SearchUiActions()
}
