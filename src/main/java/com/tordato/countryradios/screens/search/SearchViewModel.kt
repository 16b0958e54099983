/*
 * Backs the search screen. It runs a delayed text search on the IO dispatcher, resolves the
 * returned station ids into Radio objects through the content repository and maps API podcasts
 * into Podcast objects, then publishes Loading, Success or Failed through searchState. Player
 * state and list-level events from the screen are relayed into observable streams, and clicks
 * become one-shot UI actions. The searchJob field is shared by search and onCleared, and each new
 * search cancels the one before it.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: SearchRepository,
    private val contentRepository: CountryContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase,
    private val gamesRepository: GamesRepository2
) : ViewModel() {

    /**
     * Written from the background search coroutine, so every update uses postValue rather than
     * setValue.
     */
    private val mutableSearchState = MutableLiveData<AppAsyncRequest<SearchResultResolved>>()
    private val mutablePlayerState = MutableLiveData<UiPlayerState>()
    /**
     * LiveEvent hands each posted event to observers once, so a re-subscribing screen does not
     * replay old clicks or list changes.
     */
    private val mutableGenericEvent = LiveEvent<UiGenericEvent>()
    private val mutableSearchUiActions = LiveEvent<SearchUiActions>()

    val searchState: LiveData<AppAsyncRequest<SearchResultResolved>> = mutableSearchState.readOnly
    val playerState: LiveData<UiPlayerState> = mutablePlayerState.readOnly
    val genericEvent: LiveData<UiGenericEvent> = mutableGenericEvent.readOnly
    val searchUiActions: LiveData<SearchUiActions> = mutableSearchUiActions.readOnly

    /**
     * Holds the pending or running search; each call to search replaces it.
     */
    private var searchJob: Job? = null

    data class SearchResultResolved(
        val stations: List<Radio>,
        val podcasts: List<Podcast>
    )

    override fun onCleared() {
        searchJob?.cancel()
        searchJob = null
    }

    /**
     * Searches after [delayMillis], unless a newer search comes first: typing waits for a pause, so
     * only the query the user stopped at is searched and counted. A blank query lists nothing and is
     * neither searched nor counted.
     */
    fun search(searchText: String, isReload: Boolean = false, delayMillis: Long = 0) {
        // Cancelling before the blank check keeps an older pending query from posting its results
        // after the cleared, empty list.
        searchJob?.cancel()
        if (searchText.isBlank()) {
            mutableSearchState.postValue(AppAsyncRequest.Success(SearchResultResolved(emptyList(), emptyList())))
            return
        }
        mutableSearchState.postValue(AppAsyncRequest.Loading)

        searchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // The delay is cancellable, so a newer call during the wait stops this job before
                // anything is counted or fetched. With 500 ms and keystrokes 200 ms apart, only
                // the last keystroke's job gets past this line.
                delay(delayMillis)
                // Reloads of the same query are not counted again
                if (!isReload) {
                    gamesRepository.registerSearch(searchText)
                    CountryRadiosApplication.instance.analyticsManager.usedSearch()
                }
                val asyncResult = repository.search(searchText)
                val stations = getStations(asyncResult.stations)
                val podcasts = getPodcasts(asyncResult.podcasts)
                // The repository calls may not notice cancellation, so a superseded job that
                // finishes late checks this before it can overwrite a newer state.
                if (isActive) {
                    mutableSearchState.postValue(AppAsyncRequest.Success(SearchResultResolved(
                        stations = stations,
                        podcasts = podcasts
                    )))
                }
            } catch (ex: Exception) {
                // Cancellation during delay throws CancellationException, which this catch also
                // receives; isActive is false then, so a cancelled search posts no Failed state.
                if (isActive) {
                    mutableSearchState.postValue(AppAsyncRequest.Failed(ex))
                }
            }
        }
    }

    fun playerStateChanged(isPlaying: Boolean, mediaId: MediaServiceMediaId) {
        mutablePlayerState.postValue(UiPlayerState(isPlaying, mediaId))
    }

    fun userSelectableChanged() {
        mutableGenericEvent.postValue(UiGenericEvent.UserSelectableChanged)
    }

    fun listPresentationTypeChanged() {
        mutableGenericEvent.postValue(UiGenericEvent.ListPresentationTypeChanged)
    }

    fun userClickedListItem(item: UserSelectable) {
        mutableSearchUiActions.postValue(SearchUiActions.SelectedListItem(item))
    }

    fun toggleFavorite(item: UserSelectable) {
        // The goal event is sent only when the toggle call returns true.
        if (favoritesUseCase.toggleFavoriteSync(item)) {
            CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        }
    }

    /**
     * The type value is passed on to the screen unchanged.
     */
    fun userClickedShowMoreResults(type: Int) {
        mutableSearchUiActions.postValue(SearchUiActions.ShowMoreResults(type))
    }

    /**
     * The result order is whatever the content repository's sorted lookup produces for these ids.
     */
    fun getStations(ids: List<Long>): List<Radio> {
        return contentRepository.getStationsWithIdsSorted(ids)
    }

    /**
     * Keeps the API list order, and passes null for the third constructor argument of every
     * podcast.
     */
    fun getPodcasts(podcasts: List<APIResponse.APIPodcast>): List<Podcast> {
        return podcasts.map { apiObject ->
            Podcast(
                apiObject.mId,
                apiObject.mName,
                null,
                apiObject.mArtistName,
                apiObject.mArtworkUrl
            )
        }
    }
}
