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
 * The stations tab (JOBS #3): the catalogue's regions with their station counts, then a region's
 * stations; back returns to the regions.
 */
@RunWith(RobolectricTestRunner::class)
class RegionsFragmentTest : MainScreenTest() {

    @Test
    fun aRegionOpensItsStationsAndBackReturnsToTheRegions() {
        open(R.id.tab_stations)
        row("Andalucía")
        assertEquals(3, rowCount())
        row("Cataluña").performClick()
        row("Ràdio Barcelona Música").performClick()
        idle()
        assertEquals(1, rowCount())
        val click = actions.filterIsInstance<UserAction.ClickedItem>().single()
        assertEquals(1002L, (click.item as Radio).objectId)

        activity.onBackPressedDispatcher.onBackPressed()
        row("Madrid")
        assertEquals(R.id.tab_stations, navController.currentDestination?.id)
    }
}
