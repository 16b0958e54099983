/*
 * Maps a link to an AppProxyAction by its first segment, or to null when the action is unknown or
 * missing.
 */
package com.tordato.countryradios.parsers.applinks

import android.net.Uri
import com.tordato.countryradios.parsers.model.AppProxyAction

/**
 * Reads app links (`https://radios.tordato.com/<action>/...`) and deep links
 * (`radios-es://<action>/...`). The actions: `home[?tab=KEY]`, `stations`, `podcasts`, `pro`,
 * `radio/<id or slug>[?favorite=1]`, `podcast/<id or slug>[?favorite=1]`.
 */
object AppLinksParser {

    fun parse(uri: Uri): AppProxyAction? {
        // Any scheme containing "http", in any case, counts as an app link. A null scheme counts
        // as a deep link.
        val isAppLink = uri.scheme?.contains("http", ignoreCase = true) == true
        val segments = if (isAppLink) uri.pathSegments else listOfNotNull(uri.host) + uri.pathSegments
        val target = segments.getOrNull(1)
        val addFavorite = uri.getQueryParameter("favorite").let { it == "1" || it == "true" }
        return when (segments.firstOrNull()?.lowercase()) {
            "home" -> AppProxyAction.OpenHomeTab(uri.getQueryParameter("tab"))
            "stations" -> AppProxyAction.MenuStationsOrLocals
            "podcasts" -> AppProxyAction.MenuPodcasts
            "pro" -> AppProxyAction.PresentBuyPro
            "radio" -> target?.let {
                // A numeric target is an id, so radio/42 gives PlayRadio(42L, …). Any other target
                // is a slug, and a missing target yields null.
                it.toLongOrNull()?.let { id -> AppProxyAction.PlayRadio(id, addFavorite) } ?: AppProxyAction.PlayRadio(it, addFavorite)
            }
            "podcast" -> target?.let {
                it.toLongOrNull()?.let { id -> AppProxyAction.ShowPodcastEpisodes(id, addFavorite) }
                    ?: AppProxyAction.ShowPodcastEpisodes(it, addFavorite)
            }
            else -> null
        }
    }
}
