/*
 * Models actions as an interface: nested data classes carry a tab key, or a radio or podcast ID or
 * slug plus a favorite flag, while singleton objects stand for actions needing no data.
 */
package com.tordato.countryradios.parsers.model

interface AppProxyAction {

    data class OpenHomeTab(val tabKey: String?): AppProxyAction

    object MenuStationsOrLocals: AppProxyAction

    object MenuPodcasts: AppProxyAction

    /**
     * The primary constructor stays public, so callers using it can leave both ID and slug null or
     * set both.
     */
    data class PlayRadio(val eitherRadioID: Long?, val eitherWebsiteSlug: String?, val addFavorite: Boolean): AppProxyAction {
        constructor(radioID: Long, addFavorite: Boolean) : this(radioID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean) : this(null, slug, addFavorite)
    }

    /**
     * As for PlayRadio, the secondary constructors set exactly one of ID or slug.
     */
    data class ShowPodcastEpisodes(val eitherPodcastID: Long?, val eitherWebsiteSlug: String?, val addFavorite: Boolean): AppProxyAction {
        constructor(podcastID: Long, addFavorite: Boolean) : this(podcastID, null, addFavorite)
        constructor(slug: String, addFavorite: Boolean) : this(null, slug, addFavorite)
    }

    object PresentBuyPro: AppProxyAction
}
