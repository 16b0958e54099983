/*
 * Top-level helpers that MainActivity calls: getters for the application's games repository and UI
 * remote config, the favorites tooltip after the bottom bar's layout, the back-press action, and
 * the answers to the add-to-favorites prompts for linked radios and podcasts. Accepting either
 * prompt goes through addFavorite. It loads the item on the IO dispatcher in the activity's
 * lifecycle scope, marks it favorite in the database and then reports the analytics events.
 * Rejecting does nothing.
 */
package com.tordato.countryradios.screens.main

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.radios.es.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun createGamesRepository(): GamesRepository2 = MyApplication.instance.gamesRepository

fun createUiRemoteConfig(): CountryRadiosUIRemoteConfig = CountryRadiosApplication.instance.uiRemoteConfig

/**
 * Once the bottom bar is laid out, a first-session user sees where the favorites are, unless a
 * link brought them to a screen that the tooltip would leave.
 */
fun initBottomMenuAfterLayout(activity: MainActivity) {
    // A sessions count of 0 or 1 both count as the first session.
    if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1 && !activity.openedByLink) {
        activity.showTooltipFavorites(activity.getString(R.string.TRANS_TOOLTIP_FAVORITES), "tooltip_favorites_shown")
    }
}

/**
 * Back goes to the previous screen; on a tab's first screen it leaves the app.
 */
fun OnBackPressedCallback.onBackPressedAction(navController: NavController, activity: MainActivity) {
    // Reported before popping, so the press that closes the app is counted too.
    activity.analytics.clickedBackSmartphone()
    // popBackStack returns false when nothing is left to pop. The callback is then disabled so
    // that it does not handle a later dispatch, and the activity finishes.
    if (!navController.popBackStack()) {
        isEnabled = false
        activity.finish()
    }
}

fun onFavoriteRadioAccepted(activity: MainActivity, info: RadioDeeplinkInfo) {
    // The lookup runs inside addFavorite's IO coroutine. An id missing from the database gives
    // null, and nothing is saved.
    addFavorite(activity) { Radio.get(MyApplication.instance.daoSession, info.id) }
}

fun onFavoriteRadioRejected() = Unit

fun onFavoritePodcastAccepted(activity: MainActivity, info: PodcastDeeplinkInfo) {
    // The podcast may be null when neither the database nor the server had it; then nothing is
    // saved.
    addFavorite(activity) { info.podcast }
}

fun onFavoritePodcastRejected() = Unit

private fun addFavorite(activity: MainActivity, load: () -> UserSelectable?) {
    activity.lifecycleScope.launch(Dispatchers.IO) {
        // A null item ends the coroutine before anything is written or reported.
        val item = load() ?: return@launch
        UserSelectedEntity.setFavorite(MyApplication.instance.daoSession, item, true)
        MyApplication.instance.analyticsManager.addedToFavorites()
        CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
    }
}
