/*
 * Builds its view in code, a query field above a list, and wires it to SearchViewModel. Edits
 * search after a pause, and submitting searches at once. A successful searchState replaces the
 * results and collapses the sections. Between onStart and onStop, player events from
 * MainActivity's connection are passed to the view model; its playerState then rebinds every row
 * so the play mark moves. Taps come back as SearchUiActions: a selected item goes to
 * MainActivityViewModel with source "search", and "more results" expands one section.
 */
package com.tordato.countryradios.screens.search

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity.MediaType
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.recyclerView
import com.tordato.countryradios.screens.common.twoLinesAdapter
import com.tordato.countryradios.screens.main.mainActivity
import com.tordato.radios.es.R

/**
 * Search: typing lists the matching stations and podcasts once the user submits the query or stops
 * typing, a few of each until "more results" opens a section; a click plays or opens the item, a
 * long click toggles it as a favorite (★). The item that plays, as MainActivity's media connection
 * reports it, is marked (▶).
 */
class SearchFragment : Fragment(), MyMediaBrowserConnection.DataListener {

    /**
     * A factory is needed because the view model takes repositories in its constructor. The view
     * model is scoped to this fragment.
     */
    private val viewModel by viewModels<SearchViewModel> {
        viewModelFactory {
            initializer {
                SearchViewModel(SearchRepositoryImpl, CountryContentRepository(GetLastLocationAny), RecentFavoritesUseCase(),
                    MyApplication.instance.gamesRepository)
            }
        }
    }
    /**
     * Kept so that expanding a section can rebuild the list without a new search.
     */
    private var results = SearchViewModel.SearchResultResolved(emptyList(), emptyList())
    /**
     * -1 means no section is expanded; otherwise it holds a MediaType ordinal. Only one section
     * can be expanded at a time.
     */
    private var expandedType = -1
    private var isPlaying = false
    /**
     * Null until metadata with a media id arrives. While it is null, no player state is passed to
     * the view model.
     */
    private var playingId: MediaServiceMediaId? = null

    /** Rows are the items, or the media-type ordinal of a section's "more results". */
    private val adapter = twoLinesAdapter<Any> { row ->
        if (row is UserSelectable) {
            // The mark needs both playing and a matching media id, so a paused item is not marked.
            val playerState = viewModel.playerState.value
            val plays = playerState?.isPlaying == true && playerState.mediaId.toMediaSessionId() == row.mediaID
            title.text = if (plays) "▶ " + row.title else row.title
            // Read from the database at each bind, so a rebind after a toggle shows the current
            // star.
            val favorite = UserSelectedEntity.isFavorite(MyApplication.instance.daoSession, row)
            subtitle.text = if (favorite) "★ " + row.getSubTitle(null) else row.getSubTitle(null)
            root.setOnClickListener { viewModel.userClickedListItem(row) }
            root.setOnLongClickListener {
                viewModel.toggleFavorite(row)
                viewModel.userSelectableChanged()
                // Returning true consumes the long click, so it does not also fire the click.
                true
            }
        } else {
            title.setText(R.string.TRANS_SEARCH_MORE_RESULTS)
            subtitle.text = ""
            // Here the row is the Int media-type ordinal that section appended.
            root.setOnClickListener { viewModel.userClickedShowMoreResults(row as Int) }
            // Clears the long-click listener that a recycled view may still hold from an item row.
            root.setOnLongClickListener(null)
        }
    }

    /**
     * Whole-list refreshes are used because favorite and play marks can change on any row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.searchState.observe(viewLifecycleOwner) { state ->
            if (state is AppAsyncRequest.Success) {
                results = state.value
                // New results collapse any section that was expanded.
                expandedType = -1
                showResults()
            }
        }
        viewModel.searchUiActions.observe(viewLifecycleOwner) { action ->
            when (action) {
                is SearchUiActions.SelectedListItem -> mainActivityViewModel.userClickedItem(action.item, "search")
                is SearchUiActions.ShowMoreResults -> {
                    // Re-slices the current results; no new search runs.
                    expandedType = action.type
                    showResults()
                }
            }
        }
        viewModel.genericEvent.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        viewModel.playerState.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        val query = EditText(inflater.context).apply {
            setHint(R.string.TRANS_MENU_SEARCH)
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Every edit asks for a search delayed by TYPING_PAUSE_MS.
            doAfterTextChanged { viewModel.search(it.toString(), delayMillis = TYPING_PAUSE_MS) }
            // Any editor action, such as the keyboard's search key, searches with no delay.
            // Returning true consumes the action.
            setOnEditorActionListener { view, _, _ ->
                viewModel.search(view.text.toString())
                true
            }
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(recyclerView(adapter))
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop, so no updates arrive while the fragment is stopped.
        mainActivity.connection.addMediaControllerListener(this)
    }

    override fun onStop() {
        super.onStop()
        mainActivity.connection.removeMediaControllerListener(this)
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // Metadata without a media id clears playingId, after which playback changes are no longer
        // forwarded.
        playingId = metadata?.description?.mediaId?.let { MediaServiceMediaId.fromMediaSessionId(it) }
        playerStateChanged()
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        isPlaying = PlaybackStateUtils.isPlaying(state)
        playerStateChanged()
    }

    private fun playerStateChanged() {
        playingId?.let { viewModel.playerStateChanged(isPlaying, it) }
    }

    private fun showResults() {
        // Stations come first, then podcasts, each trimmed by section.
        adapter.items = section(results.stations, MediaType.RADIO) + section(results.podcasts, MediaType.PODCAST)
    }

    /**
     * For example, 8 stations with no expanded section give the first 5 plus the RADIO ordinal as
     * a "more results" row. With expandedType set to RADIO's ordinal, all 8 are shown. Five or
     * fewer are always shown whole, with no extra row.
     */
    private fun section(items: List<UserSelectable>, type: MediaType): List<Any> =
        if (items.size <= SECTION_SIZE || expandedType == type.ordinal) items else items.take(SECTION_SIZE) + type.ordinal

    companion object {
        const val SECTION_SIZE = 5
        /** How long typing has to pause before the query is searched. */
        const val TYPING_PAUSE_MS = 500L
    }
}
