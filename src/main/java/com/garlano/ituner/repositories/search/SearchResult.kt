/*
 * Carries the station ids and API podcasts from a full search; the empty constructor means no
 * matches.
 */
package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.api.APIResponse

class SearchResult(
    val stations: List<Long>,
    val podcasts: List<APIResponse.APIPodcast>,
) {

    constructor() : this(listOf(), listOf())
}
