/*
 * Robolectric test of the stations tab that uses MainScreenTest's helpers: open, row, rowCount and
 * idle, plus the activity, its navController and the recorded user actions and analytics events.
 * Rows are found by their visible text. The test therefore depends on the test catalogue holding
 * Andalucía, Cataluña, Madrid and the station Ràdio Barcelona Música with object id 1002.
 */
package com.tordato.countryradios.screens.stations

import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The stations tab: the catalogue's regions with their station counts, then a region's
 * stations; back returns to the regions.
 */
@RunWith(RobolectricTestRunner::class)
class RegionsFragmentTest : MainScreenTest() {

    @Test
    fun aRegionOpensItsStationsAndBackReturnsToTheRegions() {
        open(R.id.tab_stations)
        row("Andalucía")
        assertEquals(3, rowCount())
        // Clearing here keeps the events from opening the tab out of the list compared below.
        analyticsEvents.clear()
        row("Cataluña").performClick()
        row("Ràdio Barcelona Música").performClick()
        idle()
        assertEquals(1, rowCount())
        // single() fails if the station click was recorded either more than once or not at all.
        val click = actions.filterIsInstance<UserAction.ClickedItem>().single()
        assertEquals(1002L, (click.item as Radio).objectId)

        activity.onBackPressedDispatcher.onBackPressed()
        row("Madrid")
        // Back must return to the tab's own destination instead of leaving the tab.
        assertEquals(R.id.tab_stations, navController.currentDestination?.id)
        // analytics, in the first session: the first click is the legacy stations tab's
        val regionEvents = analyticsEvents.filter { "region" in it.first || it.first.startsWith("first_session") }
        assertEquals(listOf("clicked_region_list", "first_session_first_click_legacy_stations", "viewed_region_detail",
            "first_session_any_click", "viewed_region_list"), regionEvents.map { it.first })
        // Index 3 is first_session_any_click, whose bundle carries the kind of screen the click
        // came from.
        assertEquals("RegionListDetail", regionEvents[3].second!!.getString("type"))
    }
}
