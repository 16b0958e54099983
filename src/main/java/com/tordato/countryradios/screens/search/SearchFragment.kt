package com.tordato.countryradios.screens.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.MediaType
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.recyclerView
import com.tordato.countryradios.screens.common.twoLinesAdapter
import com.tordato.radios.es.R

/**
 * Search: typing lists the matching stations and podcasts, a few of each until "more results"
 * opens a section; a click plays or opens the item, a long click toggles it as a favorite (★).
 */
class SearchFragment : Fragment() {

    private val viewModel by viewModels<SearchViewModel> {
        viewModelFactory {
            initializer {
                SearchViewModel(SearchRepositoryImpl, CountryContentRepository(GetLastLocationAny), RecentFavoritesUseCase(),
                    MyApplication.instance.gamesRepository)
            }
        }
    }
    private var results = SearchViewModel.SearchResultResolved(emptyList(), emptyList())
    private var expandedType = -1

    /** Rows are the items, or the media-type ordinal of a section's "more results". */
    private val adapter = twoLinesAdapter<Any> { row ->
        if (row is UserSelectable) {
            title.text = row.title
            val favorite = UserSelectedEntity.isFavorite(MyApplication.instance.daoSession, row)
            subtitle.text = if (favorite) "★ " + row.getSubTitle(null) else row.getSubTitle(null)
            root.setOnClickListener { viewModel.userClickedListItem(row) }
            root.setOnLongClickListener {
                viewModel.toggleFavorite(row)
                viewModel.userSelectableChanged()
                true
            }
        } else {
            title.setText(R.string.TRANS_SEARCH_MORE_RESULTS)
            subtitle.text = ""
            root.setOnClickListener { viewModel.userClickedShowMoreResults(row as Int) }
            root.setOnLongClickListener(null)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.searchState.observe(viewLifecycleOwner) { state ->
            if (state is AppAsyncRequest.Success) {
                results = state.value
                expandedType = -1
                showResults()
            }
        }
        viewModel.searchUiActions.observe(viewLifecycleOwner) { action ->
            when (action) {
                is SearchUiActions.SelectedListItem -> mainActivityViewModel.userClickedItem(action.item, "search")
                is SearchUiActions.ShowMoreResults -> {
                    expandedType = action.type
                    showResults()
                }
            }
        }
        viewModel.genericEvent.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        val query = EditText(inflater.context).apply {
            setHint(R.string.TRANS_MENU_SEARCH)
            doAfterTextChanged { viewModel.search(it.toString()) }
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(recyclerView(adapter))
        }
    }

    private fun showResults() {
        adapter.items = section(results.stations, MediaType.RADIO) + section(results.podcasts, MediaType.PODCAST)
    }

    private fun section(items: List<UserSelectable>, type: MediaType): List<Any> =
        if (items.size <= SECTION_SIZE || expandedType == type.ordinal) items else items.take(SECTION_SIZE) + type.ordinal

    companion object {
        const val SECTION_SIZE = 5
    }
}
