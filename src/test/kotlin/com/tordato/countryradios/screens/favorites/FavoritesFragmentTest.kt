package com.tordato.countryradios.screens.favorites

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The favorites and preferences tabs (JOBS #3): the user's favorites, delete removes one; the
 * preferences show R.xml.preferences, and a changed night mode applies at once (JOBS #26).
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest : MainScreenTest() {

    @Test
    fun theFavoritesAreListedAndDeleteRemovesOne() {
        listOf(1003L, 1001L).forEach { UserSelectedEntity.setFavorite(app.daoSession, Radio.get(app.daoSession, it)!!, true) }
        open(R.id.tab_favorites)
        row("Onda Madrid Centro")
        row("Sevilla Música FM").findViewById<android.view.View>(R.id.delete).performClick()
        waitFor("the favorite removed") { UserSelectedEntity.getFavorites(app.daoSession).singleOrNull() }
        assertEquals(1001L, UserSelectedEntity.getFavorites(app.daoSession).single().selectable.objectId)
        assertEquals(1, rowCount())
    }

    @Test
    fun thePreferencesTabShowsThePreferences() {
        open(R.id.tab_preferences)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        assertNotNull(fragment.findPreference(app.getString(R.string.pref_key_eq)))
        row("Equalizer")
        fragment.findPreference<ListPreference>(app.getString(R.string.pref_key_night_mode))!!.value = "off"
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }
}
