/*
 * Drives the home screen of a Robolectric activity set up by MainScreenTest. Helpers find the tab
 * strip that sits beside the search field and find a tab by its title. Each test clicks rows, tabs
 * or a tooltip, then checks the recorded actions, analytics events, game progress, the nav
 * destination or the popup's anchor. Tabs and rows appear after loading, so lookups pass waitFor a
 * block that yields null until the view is ready. Idle runs posted main-thread work before state
 * is read.
 */
package com.tordato.countryradios.screens.home

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.ref.WeakReference

/**
 * The home tab: the home tabs (the server's top stations first) and their lists; a
 * station click goes to MainActivity, the search bar opens search.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : MainScreenTest() {

    /** The tabs under the search bar, once they are there. */
    private fun tabs(): TabLayout = waitFor("the home tabs") {
        ((activity.findViewById<View>(R.id.et_search).parent.parent as ViewGroup).getChildAt(1) as TabLayout).takeIf { it.tabCount > 0 }
    }

    /**
     * Collects every tab and keeps the one whose text equals title. single throws on zero or
     * several matches, so a missing or duplicated title fails the lookup instead of picking some
     * tab.
     */
    private fun tab(title: String) = tabs().let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == title } }

    @Test
    fun theHomeTabListsTheTopStationsAndItsSearchBarOpensSearch() {
        open(R.id.tab_home)
        // Reads the titles in display order, so a reordering fails even when all five titles are
        // present.
        assertEquals(listOf("Top", "Recientes", "Favoritos", "Cerca de mí", "Podcasts"),
            tabs().let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text } })
        // The click does not play anything here. The fragment hands the item to MainActivity as a
        // ClickedItem, which is read from actions after idling.
        row("Ràdio Barcelona Música").performClick()
        idle()
        // single fails if the click produced no ClickedItem or more than one, so a doubled
        // dispatch is caught.
        val click = actions.filterIsInstance<UserAction.ClickedItem>().single()
        assertEquals(1002L, (click.item as Radio).objectId)
        assertEquals("home", click.statisticsOpenSource)
        // in the first session, the click is reported with its position and as the first one in the top stations
        assertEquals("RadioItem(position=1)", analyticsEvents.last { it.first == "first_session_any_click" }.second!!.getString("type"))
        assertTrue(analyticsEvents.any { it.first == "first_session_first_click_top_stations" })
        // The top stations list is expected to hold three rows in the test catalogue.
        assertEquals(3, rowCount())

        // A click on the search field is expected to navigate to search_fragment rather than only
        // take focus.
        activity.findViewById<View>(R.id.et_search).performClick()
        idle()
        assertEquals(R.id.search_fragment, navController.currentDestination?.id)
    }

    @Test
    fun aCustomTabListsItsPodcastsAndATabClickIsCounted() {
        // Opening the Podcasts tab must list its podcast row before the Recientes tab is clicked.
        tab("Podcasts").view.performClick()
        row("Historias de Madrid")
        tab("Recientes").view.performClick()
        // The counters may change some time after the clicks, so they are polled until each is
        // exactly one: one for the custom tab and one for Recientes.
        waitFor("the clicks counted") { gameProgress.takeIf { it.topRecentsClicks == 1 && it.topCustomTabsClicks == 1 } }
    }

    @Test
    fun nearMeAsksForTheLocationThenListsTheStationsOfTheNearestCity() {
        // SHOW_INSIDE_NEAR_ME makes the tab itself ask for location, in contrast to
        // SHOW_AT_MAIN_ACTIVITY, which MainActivityTest uses for the main screen.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("NEAR_ME_POPUP_LOCATION" to "SHOW_INSIDE_NEAR_ME"))
        tab("Cerca de mí").view.performClick()
        // The tab click leads to a permission request with the same request code that
        // MainActivityTest expects from the main screen popup.
        assertEquals(21845, shadowOf(activity).lastRequestedPermission.requestCode)
        // With no permission and no known location, the list must settle at zero rows.
        waitFor("no station without a location") { rowCount().takeIf { it == 0 } }

        // Grants the coarse permission and seeds a last known GPS fix at latitude 37, longitude
        // -5. The second click on the tab then reloads the list, which must hold exactly the one
        // station of the nearest city.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.0; longitude = -5.0; time = 1 })
        tab("Cerca de mí").view.performClick()
        row("Sevilla Música FM")
        assertEquals(1, rowCount())
    }

    @Test
    fun aLinkToTheFavoritesTabSelectsItOnAColdStart() {
        // The favorite is stored before the activity starts, so the favorites tab has a row to
        // show once the link selects it.
        UserSelectedEntity.setFavorite(app.daoSession, Radio.get(app.daoSession, 1003)!!, true)
        // Replaces activity with a new one started from a link carrying tab=FAVORITES, which
        // stands for a cold start. The tabs and row helpers read this new activity from here on.
        activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).setData(Uri.parse("radios-es://home?tab=FAVORITES"))).setup().get()
        row("Sevilla Música FM")
        assertEquals("Favoritos", tabs().getTabAt(tabs().selectedTabPosition)!!.text)
        assertEquals(1, rowCount())
    }

    @Test
    fun theHomeTooltipIsAnchoredOnItsTabAndATapSelectsIt() {
        // The tab is looked up first, so the wait for the tabs is over before the tooltip is shown
        // for the FAVORITES key.
        val favorites = tab("Favoritos")
        activity.showTooltipHomeTab("Tus favoritos", HighlightHomeTab.tabKey("FAVORITES"), "tooltip_home_favorites")
        idle()
        val popup = shadowOf(app).latestPopupWindow
        // PopupWindow keeps its anchor in the private field mAnchor as a WeakReference. It is read
        // by reflection to check that the popup hangs on this tab's own view.
        assertEquals(favorites.view, ReflectionHelpers.getField<WeakReference<View>>(popup, "mAnchor").get())
        // Tapping the popup's content must select the tab it is anchored on.
        popup.contentView.performClick()
        idle()
        assertEquals(favorites, tabs().getTabAt(tabs().selectedTabPosition))
    }
}
