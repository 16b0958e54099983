package com.tordato.countryradios.screens.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class RadioDeeplinkInfo(val id: Long, val title: String, val isFavorite: Boolean)

data class PodcastDeeplinkInfo(val podcast: Podcast?, val isFavorite: Boolean)

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    sealed class UserAction {
        data class ClickedItem(val item: UserSelectable, val statisticsOpenSource: String) : UserAction()
        object ClickedSearchBar : UserAction()
        data class DeeplinkSelectHomeTab(val tabKey: String?) : UserAction()
        data class TooltipHighlightHomeTab(val message: String, val selectedTab: HighlightHomeTab, val preferenceName: String) : UserAction()
    }

    private val userActions = LiveEvent<UserAction>()
    private val deepLinkPlayRadio = MutableLiveData<Pair<String, RadioDeeplinkInfo>>()
    private val podcastInfo = MutableLiveData<PodcastDeeplinkInfo>()
    private val favorites = RecentFavoritesUseCase()

    fun getUserActions(): LiveData<UserAction> = userActions.readOnly

    fun getDeepLinkPlayRadio(): LiveData<Pair<String, RadioDeeplinkInfo>> = deepLinkPlayRadio.readOnly

    fun getPodcastInfo(): LiveData<PodcastDeeplinkInfo> = podcastInfo.readOnly

    fun deeplinkSelectHomeTab(tabKey: String?) {
        userActions.value = UserAction.DeeplinkSelectHomeTab(tabKey)
    }

    fun showTooltipHomeTab(message: String, selectedTab: HighlightHomeTab, preferenceName: String) {
        userActions.value = UserAction.TooltipHighlightHomeTab(message, selectedTab, preferenceName)
    }

    /**
     * Only a radio id is looked up, in the catalogue; a slug or an unknown id posts nothing.
     */
    fun loadRadioDeepLink(action: AppProxyAction.PlayRadio, statisticsOpenSource: String) {
        val radioId = action.eitherRadioID ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val radio = CountryContentRepository(GetLastLocationAny).getStationsWithIdsSorted(listOf(radioId)).firstOrNull()
                ?: return@launch
            deepLinkPlayRadio.postValue(statisticsOpenSource to RadioDeeplinkInfo(radioId, radio.title, favorites.isFavorite(radio)))
        }
    }

    /**
     * Posts the stored podcast, or null when it is not in the database.
     */
    fun loadPodcastInfo(podcastId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val podcast: Podcast? = Podcast.get(MyApplication.instance.daoSession, podcastId)
            podcastInfo.postValue(PodcastDeeplinkInfo(podcast, podcast != null && favorites.isFavorite(podcast)))
        }
    }
}
