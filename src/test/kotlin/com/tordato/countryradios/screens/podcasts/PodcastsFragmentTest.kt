package com.tordato.countryradios.screens.podcasts

import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The podcasts tab and the podcast detail: the server's tops; a podcast opens its
 * episodes, and an episode click goes to MainActivity to be played.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastsFragmentTest : MainScreenTest() {

    @Test
    fun aTopPodcastOpensItsEpisodes() {
        open(R.id.tab_podcasts)
        row("Música de Andalucía")
        row("Historias de Madrid").performClick()
        row("El Retiro")
        assertEquals(R.id.podcast_detail_fragment, navController.currentDestination?.id)
        row("La Gran Vía").performClick()
        idle()
        val episode = actions.filterIsInstance<UserAction.ClickedItem>().last().item as PodcastEpisode
        assertEquals(3002L to 2001L, episode.episodeId to episode.podcastId)
        assertEquals("podcast_detail", (actions.last() as UserAction.ClickedItem).statisticsOpenSource)
    }
}
