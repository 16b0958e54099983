/*
 * Opens the search destination before each test and types into the search fragment's field through
 * type. Tests then wait for rows by their text, click or long-click them, and check the recorded
 * actions, favorites in the database, the searches the server received and game progress.
 */
package com.tordato.countryradios.screens.search

import android.view.ViewGroup
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Search: typing lists the stations of the catalogue and the podcasts the server finds,
 * searching once typing pauses; a click goes to MainActivity; a blank query lists nothing and is not
 * searched; a long click toggles the favorite; the playing station is marked.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest : MainScreenTest() {

    /**
     * Finds the search fragment as the nav host's primary navigation fragment and takes the
     * EditText as the first child of its root view; a layout with another first child breaks every
     * test.
     */
    private fun type(text: String) {
        val fragment = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as SearchFragment
        ((fragment.requireView() as ViewGroup).getChildAt(0) as EditText).setText(text)
    }

    @Before
    fun openSearch() = open(R.id.search_fragment)

    @Test
    fun typingListsStationsAndPodcastsAndAClickOpensThePodcast() {
        type("madrid")
        row("Onda Madrid Centro")
        row("Historias de Madrid").performClick()
        idle()
        val click = actions.filterIsInstance<UserAction.ClickedItem>().single()
        assertEquals(2001L, (click.item as Podcast).id)
        assertEquals("search", click.statisticsOpenSource)
        assertEquals(R.id.podcast_detail_fragment, navController.currentDestination?.id)
    }

    @Test
    fun aLongClickTogglesTheFavorite() {
        val radio = Radio.get(app.daoSession, 1003)!!
        type("música")
        row("Sevilla Música FM").performLongClick()
        assertTrue(UserSelectedEntity.isFavorite(app.daoSession, radio))
        // After the first long click, the row is expected to begin with a star marker.
        row("★ ")
        row("Sevilla Música FM").performLongClick()
        assertFalse(UserSelectedEntity.isFavorite(app.daoSession, radio))
        assertEquals(3, rowCount())
    }

    @Test
    fun aQueryIsSearchedAndCountedOnceTypingPausesAndABlankOneNotAtAll() {
        server.content.searches.clear()
        "sevilla".indices.forEach { type("sevilla".take(it + 1)) }
        row("Sevilla Música FM")
        waitFor("the games term") { gameProgress.searchedTerms.takeIf { it.isNotEmpty() } }
        type(" ")
        // waitFor takes a value that stays null until done, hence takeIf on the Boolean.
        waitFor("an empty list") { (rowCount() == 0).takeIf { it } }
        // One server search, one stored term and one used_search event show that neither the
        // partial prefixes nor the blank query were searched.
        assertEquals(listOf("sevilla"), server.content.searches)
        assertEquals(setOf("sevilla"), gameProgress.searchedTerms)
        assertEquals(1, analyticsEvents.count { it.first == "used_search" })
    }

    @Test
    fun theRowOfThePlayingStationIsMarked() {
        sessionPlays("Radio:1001", "Onda Madrid Centro")
        type("madrid")
        // The row of the station the session is playing gets a play marker before its name.
        row("▶ Onda Madrid Centro")
    }
}
