package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchPlaceholderBinding
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.playablesAdapter
import com.tordato.countryradios.screens.common.recyclerView
import com.tordato.radios.es.R

/**
 * The home and nationals tabs: the search bar that opens search, then the country's top stations.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val search = CrFragmentSearchPlaceholderBinding.bind(inflater.inflate(R.layout.cr_fragment_search_placeholder, container, false))
        listOf(search.root, search.etSearch, search.ibSearch).forEach {
            it.setOnClickListener { mainActivityViewModel.userClickedSearchBar() }
        }
        val adapter = playablesAdapter("home")
        loadInBackground({
            GetRemoteTopStationsUseCase(MyApplication.instance.homeTabsRepository, CountryContentRepository(GetLastLocationAny))(TOP_STATIONS)
        }) { adapter.items = it }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search.root)
            addView(recyclerView(adapter))
        }
    }

    companion object {
        const val TOP_STATIONS = 50
    }
}
