/*
 * Builds the NavDirections for the main graph's global actions. The podcast detail action carries
 * its podcast as the argument, and the search action carries no arguments.
 */
package com.tordato.countryradios

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.radios.es.R

/**
 * The global actions of `cr_nav_graph_main`, written as Safe-Args would generate them.
 */
class CrNavGraphMainDirections private constructor() {

    /**
     * A data class, so two directions built with equal podcasts compare equal.
     */
    private data class ActionToPodcastDetailFragment(val podcast: Podcast) : NavDirections {
        override val actionId: Int = R.id.action_to_podcast_detail_fragment

        override val arguments: Bundle
            get() = Bundle().apply { putSerializable("podcast", podcast) }
    }

    companion object {
        fun actionToPodcastDetailFragment(podcast: Podcast): NavDirections = ActionToPodcastDetailFragment(podcast)

        fun actionToSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_to_search_fragment)
    }
}
