/*
 * Drives the favorites and preferences tabs on top of MainScreenTest's started activity. Favorites
 * are written straight into the database before the tab opens. The tests then act on list rows and
 * afterwards check the stored favorites, the list, or the app's night-mode setting.
 */
package com.tordato.countryradios.screens.favorites

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The favorites and preferences tabs: the user's favorites, delete removes one, a row
 * dragged by its handle keeps its new place; the preferences show R.xml.preferences, and a changed
 * night mode applies at once.
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest : MainScreenTest() {

    /**
     * Marks the given stations as favorites in argument order. Each id must exist in the loaded
     * catalogue, or the !! throws.
     */
    private fun favorites(vararg ids: Long) =
        ids.forEach { UserSelectedEntity.setFavorite(app.daoSession, Radio.get(app.daoSession, it)!!, true) }

    /**
     * The stored favorites' object ids, in the order getFavorites returns them.
     */
    private fun storedIds() = UserSelectedEntity.getFavorites(app.daoSession).map { it.selectable.objectId }

    @Test
    fun theFavoritesAreListedAndDeleteRemovesOne() {
        favorites(1003L, 1001L)
        open(R.id.tab_favorites)
        row("Onda Madrid Centro")
        // Delete is pressed on the 1003 row. The wait and the two assertions show that only 1001
        // is left, both stored and listed.
        row("Sevilla Música FM").findViewById<View>(R.id.delete).performClick()
        // Returns once exactly one favorite remains stored.
        waitFor("the favorite removed") { UserSelectedEntity.getFavorites(app.daoSession).singleOrNull() }
        assertEquals(listOf(1001L), storedIds())
        assertEquals(1, rowCount())
    }

    @Test
    fun aFavoriteDraggedByItsHandleKeepsItsPlaceWhenTheScreenIsRebuilt() {
        favorites(1003L, 1001L)
        open(R.id.tab_favorites)
        // Waiting for both rows makes sure the list is populated before its geometry is read.
        row("Onda Madrid Centro")
        val row = row("Sevilla Música FM")
        val list = row.parent as RecyclerView
        // Touch point: half the handle's width across, at the row's vertical middle in the list's
        // coordinates.
        val x = row.findViewById<View>(R.id.drag_handle).width / 2f
        val y = row.top + row.height / 2f
        // Down on the handle, then one row down: the first move only hands the gesture to the drag.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + 1,
                MotionEvent.ACTION_MOVE to y + row.height + 1, MotionEvent.ACTION_UP to y + row.height + 1)) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, at, 0))
            idle()
        }
        // Dragging that row down one row height reverses the stored order to 1001 then 1003.
        waitFor("the new order stored") { storedIds().takeIf { it == listOf(1001L, 1003L) } }
        // Switching away and back rebuilds the favorites screen, so the order shown must come from
        // storage.
        open(R.id.tab_preferences)
        open(R.id.tab_favorites)
        assertTrue(row("Onda Madrid Centro").top < row("Sevilla Música FM").top)
    }

    @Test
    fun thePreferencesTabShowsThePreferences() {
        open(R.id.tab_preferences)
        // The preferences screen is the navigation host's primary fragment.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        assertNotNull(fragment.findPreference(app.getString(R.string.pref_key_eq)))
        // The equalizer preference appears as a row titled "Equalizer".
        row("Equalizer")
        // The value is set in code rather than through the dialog, and the app-wide default night
        // mode is expected to follow immediately.
        fragment.findPreference<ListPreference>(app.getString(R.string.pref_key_night_mode))!!.value = "off"
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
