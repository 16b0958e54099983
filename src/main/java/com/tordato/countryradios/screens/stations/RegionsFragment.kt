/*
 * One RecyclerView swaps between a regions adapter and a stations adapter. showRegion does the
 * switching: it stores the region id in StationsViewModel, enables the back callback only while a
 * region is open, logs the view and loads that region's stations in the background. Because the id
 * lives in the view model, onCreateView reopens the same list after the view is recreated, and it
 * scrolls the regions list to the stored region once the regions load. -1 means no region is open.
 */
package com.tordato.countryradios.screens.stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.databinding.CrRegionsItemBinding
import com.tordato.countryradios.screens.common.BindingAdapter
import com.tordato.countryradios.screens.common.firstSessionFirstClick
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.playablesAdapter
import com.tordato.countryradios.screens.common.recyclerView
import com.tordato.radios.es.R

/**
 * The stations and regions tabs: the regions, and once one is chosen, its stations (back returns
 * to the regions).
 */
class RegionsFragment : Fragment() {

    private val viewModel by viewModels<StationsViewModel>()
    /**
     * Assigned in onCreateView before showRegion, which needs it, is first called.
     */
    private lateinit var list: RecyclerView
    /**
     * Built on first use, which happens when a region is opened.
     */
    private val stations by lazy { playablesAdapter("stations", FirstSessionClicks.RegionListDetail) { firstClick() } }
    private val regions = BindingAdapter(CrRegionsItemBinding::inflate) { region: RegionData ->
        regionTitle.text = region.name
        regionStationsCount.text = region.stationsCount.toString()
        root.setOnClickListener {
            MyApplication.instance.analyticsManager.clickedRegionList()
            firstClick()
            showRegion(region.id)
        }
    }
    /**
     * Starts disabled. It is registered with the view's lifecycle owner, so it is removed together
     * with the view.
     */
    private val backToRegions = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showRegion(-1L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = recyclerView(regions)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backToRegions)
        loadInBackground({ viewModel.repository.getRegions() }) { found ->
            val data = RegionsUiData(found.isNotEmpty(), found, found.indexOfFirst { it.id == viewModel.regionId })
            regions.items = data.regions
            if (data.selectedPosition >= 0) list.scrollToPosition(data.selectedPosition)
        }
        // Runs before the regions have loaded. With -1, the still-empty regions adapter is shown
        // and then filled when the load finishes.
        showRegion(viewModel.regionId)
        return list
    }

    /** The first click of the first session in the legacy stations tab, or in the regions tab. */
    private fun firstClick() = firstSessionFirstClick {
        // This fragment serves two destinations, and the current destination decides which
        // first-click event is recorded.
        if (findNavController().currentDestination?.id == R.id.tab_stations) firstSessionFirstClickInLegacyStations()
        else firstSessionFirstClickInRegions()
    }

    private fun showRegion(regionId: Long) {
        viewModel.regionId = regionId
        backToRegions.isEnabled = regionId != -1L
        if (regionId == -1L) {
            list.adapter = regions
            MyApplication.instance.analyticsManager.viewedRegionList()
        } else {
            list.adapter = stations
            MyApplication.instance.analyticsManager.viewedRegionDetail()
            loadInBackground({ StationsFromRegion(viewModel)() }) { stations.items = it }
        }
    }
}
