/*
 * Sets what the media session reports through sessionPlays and checks what the mini player shows
 * and does with it. One test checks the title and subtitle views. The other clicks the fav and pro
 * buttons. Fav must write the favorite to the database, activate the button and log
 * added_to_favorites. Pro must log a purchase start with origin=miniplayer and stay shown until
 * the billing module's purchase listeners hear that the app was bought.
 */
package com.tordato.countryradios.screens.miniplayer

import android.view.View
import android.widget.TextView
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.screens.common.MainScreenTest
import com.tordato.radios.es.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The mini player shows the item that the media session reports; its fav button toggles
 * that item as a favorite, its pro button starts the purchase and hides once the app is unlocked.
 */
@RunWith(RobolectricTestRunner::class)
class MiniPlayerFragmentTest : MainScreenTest() {

    @Test
    fun theMiniPlayerShowsTheSessionsMetadata() {
        sessionPlays("Radio:1001", "Onda Madrid Centro", "Los Secretos - Déjame")
        assertTrue(activity.findViewById<View>(R.id.cr_player).isShown)
        assertEquals("Onda Madrid Centro", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Los Secretos - Déjame", activity.findViewById<TextView>(R.id.tv_subtitle).text.toString())
    }

    @Test
    fun favStoresThePlayingStationAndProStartsThePurchaseUntilTheAppIsUnlocked() {
        sessionPlays("Radio:1001", "Onda Madrid Centro")
        val fav = activity.findViewById<View>(R.id.ib_icon_fav)
        assertFalse(fav.isActivated)
        fav.performClick()
        // Checked right after the click, with no wait, so the favorite must be stored during the
        // click itself.
        assertTrue(UserSelectedEntity.isFavorite(app.daoSession, Radio.get(app.daoSession, 1001)!!))
        assertTrue(fav.isActivated)
        assertTrue(analyticsEvents.any { it.first == "added_to_favorites" })

        val pro = activity.findViewById<View>(R.id.ib_icon_pro)
        // Idle runs inside the capture, so log lines from work posted by the click are included.
        val logged = logged { pro.performClick(); idle() }
        assertTrue(logged.any { it.endsWith("origin=miniplayer)") })
        assertTrue(pro.isShown)
        // Every registered purchase listener is told of a purchase directly; the pro button must
        // hide as a result.
        app.billingModule.purchaseListeners.forEach { it.onAppPurchased(AppSkuPrice("pro", 990_000, "EUR"), true) }
        assertFalse(pro.isShown)
    }
}
