/*
 * Two list screens fed from the podcast API through loadFromApi. It reads the locale from the
 * fragment's resources on the calling thread, then runs the given request with the app codename
 * and default country code through loadInBackground, and hands the result to the adapter. Tops
 * become Podcast objects with no description. Episodes are wrapped as PodcastEpisode with the
 * podcast's id and artwork. A null API response becomes an empty list.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.screens.common.firstSessionFirstClick
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.playablesAdapter
import com.tordato.countryradios.screens.common.recyclerView

/**
 * The podcasts tab: the country's podcast tops from the server; a click opens the podcast.
 */
class PodcastsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The click callback records the first click of the first session in podcasts.
        val adapter = playablesAdapter("podcasts") { firstSessionFirstClick { firstSessionFirstClickInPodcasts() } }
        loadFromApi({ codename, country, locale ->
            API.getPodcastTops(codename, country, locale)?.mPodcasts.orEmpty()
                .map { Podcast(it.mId, it.mName, null, it.mArtistName, it.mArtworkUrl) }
        }) { adapter.items = it }
        return recyclerView(adapter)
    }
}

/**
 * The podcast detail: the episodes of the podcast in the `podcast` argument; a click plays one.
 */
class PodcastDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs a Podcast under "podcast". Missing arguments make requireArguments throw, and
        // another type fails the cast.
        val podcast = requireArguments().getSerializable("podcast") as Podcast
        val adapter = playablesAdapter("podcast_detail")
        loadFromApi({ codename, country, locale ->
            API.getPodcastEpisodes(podcast.id, codename, country, locale)?.mEpisodes.orEmpty()
                .map { PodcastEpisode(it, podcast.id, podcast.artworkUrl) }
        }) { adapter.items = it }
        return recyclerView(adapter)
    }
}

private fun <T> Fragment.loadFromApi(load: (codename: String, country: String, locale: String) -> T, show: (T) -> Unit) {
    // The configuration's first locale in Locale.toString form, for example "es_ES", read before
    // the background work starts.
    val locale = resources.configuration.locales[0].toString()
    loadInBackground({ load(AppSettingsManager.getAppCodename(), Preferences.getDefaultCountryCode(), locale) }, show)
}
