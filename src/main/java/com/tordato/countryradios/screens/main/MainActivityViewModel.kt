package com.tordato.countryradios.screens.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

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
    // Events, so that each link's one-shot observer gets its own result and not the last one.
    private val deepLinkPlayRadio = LiveEvent<Pair<String, RadioDeeplinkInfo>>()
    private val podcastInfo = LiveEvent<PodcastDeeplinkInfo>()

    /** The linked radio until it is played: a linked radio plays once. */
    @Volatile
    private var radioToPlay: Pair<String, RadioDeeplinkInfo>? = null

    private val homeTab = MutableLiveData<String?>()
    private val homeTabTooltip = MutableLiveData<UserAction.TooltipHighlightHomeTab>()

    fun getUserActions(): LiveData<UserAction> = userActions.readOnly

    fun getDeepLinkPlayRadio(): LiveData<Pair<String, RadioDeeplinkInfo>> = deepLinkPlayRadio.readOnly

    fun getPodcastInfo(): LiveData<PodcastDeeplinkInfo> = podcastInfo.readOnly

    /** The linked radio that has not been played yet, once. */
    fun takeDeepLinkPlayRadio(): Pair<String, RadioDeeplinkInfo>? = radioToPlay.also { radioToPlay = null }

    /** The key of the home screen's selected tab; null or an unknown key stands for its first tab. */
    fun getHomeTab(): LiveData<String?> = homeTab.readOnly

    fun selectHomeTab(tabKey: String?) {
        homeTab.value = tabKey
    }

    /** The tooltip that the home screen shows on one of its tabs once it has them. */
    fun getHomeTabTooltip(): LiveData<UserAction.TooltipHighlightHomeTab> = homeTabTooltip.readOnly

    fun highlightHomeTab(tooltip: UserAction.TooltipHighlightHomeTab) {
        homeTabTooltip.value = tooltip
    }

    fun userClickedItem(item: UserSelectable, statisticsOpenSource: String) {
        userActions.value = UserAction.ClickedItem(item, statisticsOpenSource)
    }

    fun userClickedSearchBar() {
        userActions.value = UserAction.ClickedSearchBar
    }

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
            val daoSession = MyApplication.instance.daoSession
            val radio: Radio = Radio.get(daoSession, radioId) ?: return@launch
            val result = statisticsOpenSource to RadioDeeplinkInfo(radioId, radio.title, UserSelectedEntity.isFavorite(daoSession, radio))
            radioToPlay = result
            deepLinkPlayRadio.postValue(result)
        }
    }

    /**
     * Posts the stored podcast, else the server's, or null when neither has it.
     */
    fun loadPodcastInfo(podcastId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val daoSession = MyApplication.instance.daoSession
            val podcast: Podcast? = Podcast.get(daoSession, podcastId)
                ?: API.getPodcastInfo(podcastId, AppSettingsManager.getAppCodename(), Preferences.getDefaultCountryCode(), Locale.getDefault().toString())
                    ?.mPodcast?.run { Podcast(mId, mName.orEmpty(), mDescription, mArtistName.orEmpty(), mArtworkUrl.orEmpty()) }
            podcastInfo.postValue(PodcastDeeplinkInfo(podcast, podcast != null && UserSelectedEntity.isFavorite(daoSession, podcast)))
        }
    }
}
