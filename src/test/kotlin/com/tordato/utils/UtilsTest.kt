/*
 * Robolectric tests of three separate helpers: MessageDialog reporting a confirmation to the
 * fragment that showed it, NightModeUtils mapping the night-mode preference onto
 * AppCompatDelegate's default mode, and GoogleCastVolumeHelper leaving volume keys alone. In the
 * dialog test, a HostFragment sits in a bare AppCompatActivity and shows the dialog on its child
 * fragment manager, so the fragment is the dialog's parent and receives its confirmations. The
 * main looper is idled after each show and each click, because the dialog's fragment transaction
 * and button callbacks run through that looper.
 */
package com.tordato.utils

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.garlano.coreprovider.cast.GoogleCastVolumeHelper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.itunerlib.R
import com.google.android.material.color.MaterialColors
import com.tordato.utils.dialogs.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The message dialog, the night-mode preference and the cast volume keys.
 */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    class HostFragment : Fragment(), MessageDialog.Listener {
        /**
         * Holds the tag of each confirmation in order; a null tag is kept as null.
         */
        val confirmed = mutableListOf<String?>()
        override fun onDialogConfirmed(tag: String?) {
            confirmed += tag
        }
    }

    @Test
    fun aConfirmedMessageDialogCallsItsParentWithItsTagAndCancelDoesNot() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = HostFragment()
        // commitNow attaches the fragment at once, so its childFragmentManager is usable straight
        // away.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()

        fun showAndClick(button: Int) {
            // DELETE, the tag passed to show, is what the listener must receive back.
            MessageDialog.newDialog("Title", "Message", "OK", "Cancel").show(host.childFragmentManager, "DELETE")
            shadowOf(Looper.getMainLooper()).idle()
            // getLatestDialog gives the dialog shown last, which on each call is the one just
            // shown.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // readable on the dialog's surface
            val surface = MaterialColors.getColor(dialog.context, com.google.android.material.R.attr.colorSurface, 0)
            assertNotEquals(surface, dialog.getButton(button).currentTextColor)
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The negative button is clicked first, so the final list holding only DELETE also proves
        // that cancel added nothing.
        showAndClick(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(host.confirmed.isEmpty())
        showAndClick(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("DELETE"), host.confirmed)
    }

    @Test
    fun nightModeFollowsItsPreference() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        val key = app.getString(R.string.pref_key_night_mode)
        // commit() writes synchronously, so applyNightMode reads the new value.
        preferences.edit().putString(key, "on").commit()
        NightModeUtils.applyNightMode(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        preferences.edit().putString(key, "off").commit()
        NightModeUtils.applyNightMode(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun withoutACastSessionTheVolumeKeysStayWithThePhone() {
        // A false result is what this test takes as the key staying with the phone.
        assertFalse(GoogleCastVolumeHelper.processVolumeEvents(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }
}
