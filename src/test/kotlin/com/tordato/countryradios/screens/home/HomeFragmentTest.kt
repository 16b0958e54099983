package com.tordato.countryradios.screens.home

import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The home tab (JOBS #3): the top stations of the server's home tabs; a station click goes to
 * MainActivity, the search bar opens search.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : MainScreenTest() {

    @Test
    fun theHomeTabListsTheTopStationsAndItsSearchBarOpensSearch() {
        open(R.id.tab_home)
        row("Ràdio Barcelona Música").performClick()
        idle()
        val click = actions.filterIsInstance<UserAction.ClickedItem>().single()
        assertEquals(1002L, (click.item as Radio).objectId)
        assertEquals("home", click.statisticsOpenSource)
        assertEquals(3, rowCount())

        activity.findViewById<android.view.View>(R.id.et_search).performClick()
        idle()
        assertEquals(R.id.search_fragment, navController.currentDestination?.id)
    }
}
