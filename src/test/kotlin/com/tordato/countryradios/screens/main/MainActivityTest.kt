/*
 * Starts MainActivity from plain, link or push intents and checks what follows. This covers the
 * bottom bar order and start tab from remote config, deep links and replays of linked radios,
 * night mode, the battery, consent and rater popups, tooltips and back navigation. Every test goes
 * through start, which builds and sets up an activity and then idles the main looper. Before each
 * test, setUp restores the remote config defaults and empties the played list; after it, resetRx
 * removes any Rx scheduler hook. RecordingTransportControls is a Robolectric shadow that appends
 * each playFromMediaId call to a shared companion list, so tests that install it can read plays in
 * order.
 */
package com.tordato.countryradios.screens.main

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.media.session.MediaController
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.findNavController
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.AdsConsentListener
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.screens.preferences.PreferencesFragment
import com.tordato.countryradios.screens.preferences.consent.ConsentActivity
import com.tordato.radios.es.R
import com.tordato.topsmenu.data.TopsMenuDataSource
import com.tordato.topsmenu.screens.TopsMenuConsentDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * What MainActivity does as the app runs it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * A custom getter, so each read fetches the session held by the application instance at that
     * moment.
     */
    private val daoSession get() = MyApplication.instance.daoSession

    /**
     * played lives in a companion object, so without clearing it would keep entries from earlier
     * tests.
     */
    @Before
    fun setUp() {
        remoteConfig()
        RecordingTransportControls.played.clear()
    }

    /**
     * One test routes computation work to a TestScheduler. Resetting restores the default
     * schedulers so later tests are not left on virtual time.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** The nationals menu unless a test says otherwise. */
    private fun remoteConfig(vararg values: Pair<String, Any>) =
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("BETA_REGIONALS_ENABLED" to true, *values))

    /**
     * Runs the tasks queued on Robolectric's paused main looper, so posted UI work completes
     * before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 5 seconds, idling the main looper between tries so results
     * posted from other threads reach the UI. The final assert makes a condition that never holds
     * fail the test instead of returning quietly.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        assertTrue(condition())
    }

    /**
     * Each call builds a new activity. The controller is returned so tests can send newIntent or
     * lifecycle moves to the same instance.
     */
    private fun start(intent: Intent = mainIntent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    private fun mainIntent() = Intent(app, MainActivity::class.java)

    private fun link(uri: String) = mainIntent().setData(Uri.parse(uri))

    /**
     * Lists the bottom bar's menu item ids in display order, for comparison with an expected tab
     * order.
     */
    private fun tabs(activity: MainActivity) = activity.binding.crBottombar.menu.let { m -> (0 until m.size()).map { m.getItem(it).itemId } }

    /**
     * For the tabs, the nav destination id equals the tab's menu item id, so it can be compared
     * directly with the expected tab ids.
     */
    private fun currentDestination(activity: MainActivity) = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id

    /**
     * Snackbar action buttons sit next to the message text in one parent. The button is found
     * among that parent's TextView children by its label, and first throws if none has that text.
     */
    private fun snackbarButton(activity: MainActivity, text: String): TextView {
        val content = activity.binding.root.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).parent as ViewGroup
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<TextView>().first { it.text == text }
    }

    @Test
    fun theMenuFollowsRemoteConfigAndFallsBackToTheDefaultOrder() {
        // The default menu, expected whenever the configured order is rejected.
        val nationals = listOf(R.id.tab_nationals, R.id.tab_regions, R.id.tab_favorites, R.id.tab_podcasts, R.id.tab_preferences)
        // Each order is a comma list of tab numbers. The first case shows the mapping: 3,1,2,5
        // gives favorites, nationals, regions, preferences. Its trailing empty item does not
        // reject the list, and the podcasts tab is left out.
        for ((order, expected) in listOf(
            "3,1,2,5," to listOf(R.id.tab_favorites, R.id.tab_nationals, R.id.tab_regions, R.id.tab_preferences),
            "1,x,3" to nationals, // does not parse
            "1,2,3,4" to nationals, // no preferences
            "1,2,5" to nationals, // no favorites
            "3,4,5" to nationals // no home-like tab
        )) {
            // The order string is the assertion message, so a failing case names itself. Each
            // round changes the defaults and then starts a fresh activity, whose start destination
            // must be the first tab.
            remoteConfig("BETA_REGIONALS_MENU_ORDER" to order)
            val activity = start().get()
            assertEquals(order, expected, tabs(activity))
            assertEquals(order, expected[0], currentDestination(activity))
        }
        // With regionals off, the order setting is ignored and the other menu, home, stations,
        // podcasts, preferences, is shown.
        remoteConfig("BETA_REGIONALS_ENABLED" to false, "BETA_REGIONALS_MENU_ORDER" to "3,1,2")
        assertEquals(listOf(R.id.tab_home, R.id.tab_stations, R.id.tab_podcasts, R.id.tab_preferences), tabs(start().get()))
    }

    @Test
    fun aTabClickShowsItsScreenAndIsCounted() {
        val activity = start().get()
        // Cleared first so events logged during startup cannot satisfy the check; events refers to
        // the same list.
        val events = analyticsEvents.apply { clear() }
        // Setting selectedItemId runs the bar's item selected listener, much as a tap does.
        activity.binding.crBottombar.selectedItemId = R.id.tab_favorites
        idle()
        assertEquals(R.id.tab_favorites, currentDestination(activity))
        assertTrue(events.any { it.first == "clicked_favorites" })
        // The counter may update later than the click, so it is polled.
        waitFor { gameProgress.bottomFavoritesClicks == 1 }
    }

    @Test
    fun linksAndPushSelectTheirTabOrStartThePurchase() {
        // One activity receives a sequence of intents. Each newIntent reaches the running
        // instance, and the selected tab is checked after each.
        val main = start(link("radios-es://podcasts"))
        val bar = main.get().binding.crBottombar
        assertEquals(R.id.tab_podcasts, bar.selectedItemId)
        // The https stations link selects the regions tab of this menu.
        main.newIntent(link("https://radios.tordato.com/stations")); idle()
        assertEquals(R.id.tab_regions, bar.selectedItemId)
        // A push carries its link in the deeplink extra; home?tab=TOP selects the nationals tab.
        main.newIntent(Intent().putExtra("deeplink", "radios-es://home?tab=TOP")); idle()
        assertEquals(R.id.tab_nationals, bar.selectedItemId)
        // The pro link selects no tab. Its effect is seen only in the log captured while it runs,
        // which must hold a triggerAppPurchase line ending with origin=pro_upgrade).
        val logged = logged { main.newIntent(link("radios-es://pro")); idle() }
        assertTrue(logged.any { it.matches(Regex("triggerAppPurchase.*origin=pro_upgrade\\)")) })
    }

    @Test
    fun inTheFirstSessionTheFavoritesTooltipLeavesTheTabThatALinkChose() {
        remoteConfig("BETA_REGIONALS_ENABLED" to false)
        // Checked straight after start, when first-session tooltips may run, the selected tab must
        // still be the one the stations link chose.
        assertEquals(R.id.tab_stations, start(link("radios-es://stations")).get().binding.crBottombar.selectedItemId)
    }

    /**
     * The shadow replaces TransportControls.playFromMediaId so each play is recorded with its
     * source.
     */
    @Test @Config(shadows = [RecordingTransportControls::class])
    fun eachRadioLinkPlaysItsRadioOnceAndYesStoresItsFavorite() {
        daoSession.gdaoRadioDao.insertOrReplace(GDAORadio(77L).apply { name = "Radio Prueba" })
        daoSession.gdaoRadioDao.insertOrReplace(GDAORadio(78L).apply { name = "Radio Dos" })
        // A push link with favorite=1 plays radio 78 and then asks whether to store it as a
        // favorite.
        val main = start(mainIntent().putExtra("deeplink", "radios-es://radio/78?favorite=1"))
        waitFor { RecordingTransportControls.played.isNotEmpty() }
        assertEquals("¿Añadir Radio Dos a favoritos?", main.get().findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        snackbarButton(main.get(), "Sí").performClick()
        // The Yes button stores the favorite some time after the click, so the database is polled.
        waitFor { UserSelectedEntity.isFavorite(daoSession, Radio.get(daoSession, 78)!!) }
        // An https radio link on the running activity plays radio 77 as the second entry.
        main.newIntent(link("https://radios.tordato.com/radio/77"))
        waitFor { RecordingTransportControls.played.size == 2 }
        // the user leaves and comes back, then the screen is recreated (a night-mode change): no
        // linked or pushed radio is played again
        main.pause().stop().restart().resume()
        main.recreate()
        idle()
        // The extra sleep and idle leave time for any delayed replay to appear before the list is
        // compared.
        Thread.sleep(200); idle()
        // Exactly two plays, each tagged with the statistics source from its extras:
        // PUSH_NOTIFICATION for the pushed link and APP_LINKS for the https link.
        assertEquals(listOf("Radio:78" to "PUSH_NOTIFICATION", "Radio:77" to "APP_LINKS"), RecordingTransportControls.played)
    }

    @Test
    fun aNightModeChangeInThePreferencesTabAppliesAtOnceAndTheTabStays() {
        remoteConfig("BETA_REGIONALS_ENABLED" to false) // the first-session tooltip then goes through the home tab
        val main = start()
        // Selects the preferences tab; its fragment is the primary navigation fragment inside the
        // nav host's child manager.
        main.get().binding.crBottombar.selectedItemId = R.id.tab_preferences
        idle()
        val old = main.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as PreferencesFragment
        val key = app.getString(R.string.pref_key_night_mode)
        // Setting the ListPreference value stores it and notifies the fragment. The new mode must
        // apply at once and the screen must be rebuilt, so old is no longer added while the
        // preferences tab stays selected.
        old.findPreference<ListPreference>(key)!!.value = "on"
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(old.isAdded)
        assertEquals(R.id.tab_preferences, main.get().binding.crBottombar.selectedItemId)
        // a write from another thread reaches the old screen late, after it has left its activity
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        preferences.edit().putString(key, "off").commit()
        // The listener is called directly on the detached fragment. It must still apply the new
        // mode even though it has no activity.
        old.onSharedPreferenceChanged(preferences, key)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test @Config(shadows = [RecordingTransportControls::class])
    fun theAutoPlayRadioPlaysWhenNothingElseDoesButNotAfterARadioLink() {
        daoSession.gdaoRadioDao.insertOrReplace(GDAORadio(77L).apply { name = "Radio Prueba" })
        // The radio is stored as recent and the auto-play radio is loaded before any activity
        // starts; join blocks until that coroutine ends.
        UserSelectedEntity.setRecent(daoSession, Radio.get(daoSession, 77)!!)
        runBlocking { app.loadAutoPlayRadio().join() }
        // The first start comes from a custom-scheme radio link, so only the link plays, tagged
        // DEEP_LINKS, and auto-play stays silent.
        start(link("radios-es://radio/77"))
        waitFor { RecordingTransportControls.played.isNotEmpty() }
        app.autoPlayRadioHandled = false // a new start of the app
        // A plain start then plays the auto-play radio, tagged AUTO_PLAY, making two plays in all.
        start()
        waitFor { RecordingTransportControls.played.size == 2 }
        assertEquals(listOf("Radio:77" to "DEEP_LINKS", "Radio:77" to "AUTO_PLAY"), RecordingTransportControls.played)
    }

    @Test
    fun aPodcastPushOpensItsEpisodesAndNoStoresNothing() {
        val controller = start(link("radios-es://podcast/2001"))
        val activity = controller.get()
        // The podcast detail opens only after the link is handled, so the destination is polled.
        waitFor { currentDestination(activity) == R.id.podcast_detail_fragment }
        // a link that asks for no favorite shows no prompt
        assertNull(activity.findViewById<View>(com.google.android.material.R.id.snackbar_text))
        // The same podcast is pushed again with favorite=1, which must bring up the prompt the
        // first link did not show.
        controller.newIntent(mainIntent().putExtra("deeplink", "radios-es://podcast/2001?favorite=1"))
        waitFor { activity.findViewById<View>(com.google.android.material.R.id.snackbar_text) != null }
        // The detail screen receives the opened item as its podcast argument; its objectId must be
        // 2001.
        val shown = activity.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!.getSerializable("podcast")
        assertEquals(2001L, (shown as UserSelectable).objectId)
        // Answering No must store nothing, so the favorites list stays empty.
        snackbarButton(activity, "No").performClick()
        idle()
        assertTrue(UserSelectedEntity.getFavorites(daoSession).isEmpty())
    }

    /**
     * Moves the media session from paused to playing, idling after each state. This is the
     * transition these tests use to raise the battery popup.
     */
    private fun playing() = listOf(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING).forEach {
        session().setPlaybackState(PlaybackStateCompat.Builder().setState(it, 0, 1f).build())
        idle()
    }

    @Test
    fun theBatteryPopupIsShownOnceAndEachButtonStoresTheFlag() {
        // Background restriction is switched on, the condition under which the popup is expected
        // here.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setBackgroundRestricted(true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The stored flag is removed before each button, so both the negative and the positive
        // path start from a first showing.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            prefs.edit().remove("pref_key_battery_dialog_displayed").commit()
            val activity = start().get()
            // Forgets the dialogs from startup, so getLatestDialog returns only a dialog raised by
            // playback.
            ShadowDialog.reset()
            playing()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Resolves the theme's background colour from the dialog's context and recycles the
            // TypedArray. The button's text colour must differ from it so the label can be seen.
            val background = dialog.context.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).run { getColor(0, 0).also { recycle() } }
            assertNotEquals(background, dialog.getButton(button).currentTextColor)
            dialog.getButton(button).performClick()
            idle()
            assertTrue(prefs.getBoolean("pref_key_battery_dialog_displayed", false))
            val opened = shadowOf(activity).nextStartedActivity?.action
            // Only the positive button opens the app's details settings screen; the negative one
            // starts no activity.
            assertEquals(if (button == AlertDialog.BUTTON_POSITIVE) Settings.ACTION_APPLICATION_DETAILS_SETTINGS else null, opened)
            // A second playback in the same activity must show no popup once the flag is stored.
            ShadowDialog.reset()
            playing()
            assertNull(ShadowDialog.getLatestDialog())
        }
        // A fresh activity after both rounds also shows none, because the flag persists in shared
        // preferences.
        start()
        playing()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /**
     * Records each call as a string instead of showing anything: title and message joined by a
     * bar, or the consent value it was given.
     */
    private class RecordingTopsMenu : TopsMenuDataSource {
        val calls = mutableListOf<String>()
        override fun showConsentDialog(activity: AppCompatActivity, listener: TopsMenuConsentDialog.Listener, title: String,
                                       message: String, continueLabel: String, privacyPolicyURL: String) { calls += "$title|$message" }
        override fun changeConsent(hasConsent: Boolean) { calls += "consent $hasConsent" }
    }

    @Test
    fun theTopsMenuDialogIsOfferedAndLocationIsRequestedThenReported() {
        val topsMenu = RecordingTopsMenu()
        app.topsMenuDataSource = topsMenu
        // SHOW_AT_MAIN_ACTIVITY moves the location request to the start of the main screen.
        remoteConfig("NEAR_ME_POPUP_LOCATION" to "SHOW_AT_MAIN_ACTIVITY")
        val activity = start().get()
        // Exactly one consent dialog call is expected at start, with this title and message.
        assertEquals(listOf("Privacidad en Radios de España|Lee nuestra política de privacidad: app://PRIVACY_POLICY"), topsMenu.calls)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(21845, request.requestCode)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The result lists two permissions, with the first denied and the second granted. That is
        // enough to log permission_location_granted with branch POPUP_AT_MAIN_ACTIVITY.
        activity.onRequestPermissionsResult(21845, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        val granted = analyticsEvents.last { it.first == "permission_location_granted" }
        assertEquals("POPUP_AT_MAIN_ACTIVITY", granted.second!!.getString("branch"))
        // After the permission answer, the consent value is passed on to the data source as its
        // last call.
        assertTrue(topsMenu.calls.last().startsWith("consent "))
    }

    @Test
    fun insideTheEeaTheConsentPopupOpensAndItsAnswerReachesTheListeners() {
        // Computation work runs on a TestScheduler, so its delays pass only when the test advances
        // virtual time.
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        // Unknown consent status, the EEA debug geography and the remote flag together are the
        // setup under which the popup opens.
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.UNKNOWN
        ConsentInformation.getInstance(app).debugGeography = DebugGeography.DEBUG_GEOGRAPHY_EEA
        remoteConfig("show_ads_consent_popup" to true)
        val heard = mutableListOf<String>()
        MyApplication.instance.adsConsent.addListener(object : AdsConsentListener {
            override fun onConsentAccepted() { heard += "accepted" }
            override fun onConsentRejected() { heard += "rejected" }
        })
        val activity = start().get()
        // Advancing three seconds of virtual time lets the delayed step run, after which the
        // activity has started ConsentActivity.
        scheduler.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ConsentActivity::class.java.name, next.component!!.className)

        // ConsentActivity is built twice from the same intent: first answered with the positive
        // button, then with the negative. The listeners must hear accepted, then rejected, in that
        // order.
        Robolectric.buildActivity(ConsentActivity::class.java, next).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        Robolectric.buildActivity(ConsentActivity::class.java, next).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("accepted", "rejected"), heard)
    }

    @Test
    fun theRaterBroadcastShowsTheRater() {
        start()
        // Startup dialogs are forgotten first, so the latest dialog is the one raised by the
        // broadcast.
        ShadowDialog.reset()
        // The rater is raised through a local broadcast with this action rather than by a direct
        // call.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("com.garlano.mytuner.events.SHOW_RATER"))
        idle()
        val rater = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rater.isShowing)
        assertEquals(app.getString(R.string.TRANS_RATER_TITLE), rater.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun aTooltipIsAnchoredOnItsTabOnceAndATapSelectsTheTab() {
        val activity = start().get()
        activity.showTooltipPodcasts("Escucha podcasts", "tooltip_podcasts")
        // latestPopupWindow is the last PopupWindow shown anywhere in the app.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        // The anchor is read from PopupWindow's private mAnchor field and must be the podcasts
        // item of the bottom bar.
        val anchor = ReflectionHelpers.getField<java.lang.ref.WeakReference<View>>(popup, "mAnchor").get()
        assertEquals(activity.binding.crBottombar.findViewById<View>(R.id.tab_podcasts), anchor)
        // Tapping the tooltip must select the tab it points at.
        popup.contentView.performClick()
        idle()
        assertEquals(R.id.tab_podcasts, activity.binding.crBottombar.selectedItemId)
        // Asked again with the same key, the tooltip does not show, so the latest popup is still
        // the one already closed.
        activity.showTooltipPodcasts("Escucha podcasts", "tooltip_podcasts")
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun backReturnsToTheStartTabThenLeaves() {
        // The first back press from another tab returns to nationals, the first tab of the default
        // menu, without finishing and logs clicked_back_smartphone. The second press, from the
        // start tab, finishes the activity.
        val activity = start().get()
        activity.binding.crBottombar.selectedItemId = R.id.tab_favorites
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.tab_nationals, currentDestination(activity))
        assertTrue(analyticsEvents.any { it.first == "clicked_back_smartphone" })
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

/** What reaches the media session: Robolectric's framework MediaController does not forward to it. */
@Implements(MediaController.TransportControls::class)
class RecordingTransportControls {
    @Implementation
    fun playFromMediaId(mediaId: String?, extras: Bundle?) {
        // Records the media id with the statistics source string from extras, or null when there
        // are no extras.
        played += mediaId to extras?.getString("tordato.STATISTICS")
    }

    companion object {
        /**
         * Shared by every shadow instance and every test, which is why setUp clears it.
         */
        val played = mutableListOf<Pair<String?, String?>>()
    }
}
