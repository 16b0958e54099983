/*
 * Base for screen tests. Before each test it registers the device, loads the catalogue into the
 * app's database, starts MainActivity and records every user action the activity's view model
 * emits. Subclasses then navigate with open, simulate playback with sessionPlays, and wait for
 * list rows with row and waitFor. These helpers idle the main looper in short steps so background
 * loads can land. All view lookups walk the whole view tree under the navigation host.
 */
package com.tordato.countryradios.screens.common

import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.api.API
import com.tordato.countryradios.AppTest
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.main.MainActivityViewModel.UserAction
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.es.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * MainActivity started against the stub server with the catalogue in the database; the user
 * actions that the screens hand to MainActivity are recorded.
 */
abstract class MainScreenTest : AppTest() {

    protected lateinit var activity: MainActivity
    /**
     * Appended in emission order by the observer set up in startMainScreen. JUnit creates a new
     * test instance per test method, so each test starts with an empty list.
     */
    protected val actions = mutableListOf<UserAction>()

    @Before
    fun startMainScreen() {
        // Registration and catalogue load finish before the activity is built, so its screens find
        // the stations already in the database.
        assertTrue(API.registerDevice(app, AppSettingsManager.getAppCodename(), "ES", "es_ES", "1.0"))
        assertTrue(API.updateCatalogue(app.daoSession, AppSettingsManager.getAppCodename(), "ES"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ViewModelProvider(activity)[MainActivityViewModel::class.java].getUserActions().observeForever { actions += it }
        idle()
    }

    /**
     * Advances the main looper by 20 ms of looper time, running whatever falls due in that window.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    protected val navController get() = activity.findNavController(R.id.nav_host_fragment)

    /** Chooses the tab in the bottom bar, or goes there when the bar has no such tab. */
    protected fun open(destination: Int) {
        // A destination that is a bottom-bar item is selected through the bar; any other
        // destination goes straight through the nav controller.
        if (activity.binding.crBottombar.menu.findItem(destination) != null) {
            activity.binding.crBottombar.selectedItemId = destination
        } else {
            navController.navigate(destination)
        }
        idle()
    }

    /** The media session plays this item: MainActivity's connection hears its metadata, then its state. */
    protected fun sessionPlays(mediaId: String, title: String, subtitle: String = "") {
        val metadata = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
            .build()
        // The platform MediaController under the compat wrapper is unwrapped, so Robolectric's
        // shadow can fire the metadata callback on it.
        val controller = activity.connection.mediaController!!.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(metadata.mediaMetadata as MediaMetadata)
        // The state is set on the service's own session after the metadata, so the activity sees
        // the item before it is reported as playing.
        session().setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
        idle()
    }

    /** Polls, letting background loads finish, until find gives a value. */
    protected fun <T : Any> waitFor(what: String, find: () -> T?): T {
        // Up to 100 tries, each idling the looper and then sleeping 30 ms, about 3 seconds of
        // sleep in all before the AssertionError.
        repeat(100) {
            idle()
            find()?.let { return it }
            Thread.sleep(30)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The row of the current screen's list that shows this text, once it is there. */
    protected fun row(text: String): View = waitFor("a row showing $text") {
        // From the matching text view, climbs through the parents to the view whose parent is a
        // RecyclerView, which is the row. first throws if the text is not inside a RecyclerView.
        textView(activity.findViewById(R.id.nav_host_fragment), text)
            ?.let { view -> generateSequence<View>(view) { it.parent as? View }.first { it.parent is RecyclerView } }
    }

    /**
     * Requires exactly one RecyclerView on the current screen; single throws on none or several.
     */
    protected fun rowCount(): Int = views(activity.findViewById(R.id.nav_host_fragment))
        .filterIsInstance<RecyclerView>().single().adapter!!.itemCount

    /**
     * Needs an exact text match, and only views that are actually shown count.
     */
    private fun textView(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

    /**
     * Lazy preorder walk: the view itself first, then each child's subtree in child order.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } }
            ?: emptySequence())
}
