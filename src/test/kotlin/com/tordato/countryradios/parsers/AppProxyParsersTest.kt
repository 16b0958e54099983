/*
 * Checks the link parser and the push parser against fixed inputs. Each link goes through
 * Uri.parse into AppLinksParser and is compared with the expected AppProxyAction. The link is used
 * as the assertion message, so a failure names it. The push parser is fed Bundles built with
 * bundleOf.
 */
package com.tordato.countryradios.parsers

import android.net.Uri
import androidx.core.os.bundleOf
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.messaging.RemoteNotificationParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The links and push data that MainActivity turns into actions.
 */
@RunWith(RobolectricTestRunner::class)
class AppProxyParsersTest {

    private fun parse(link: String) = AppLinksParser.parse(Uri.parse(link))

    @Test
    fun appLinksAndDeepLinksGiveEachAction() {
        // Both the custom scheme and the https form are covered. Ids may be numeric, parsed to
        // Long, or a text slug. favorite counts as true for both "1" and "true" and is false when
        // absent.
        for ((link, action) in listOf(
            "https://radios.tordato.com/home?tab=TOP" to AppProxyAction.OpenHomeTab("TOP"),
            "radios-es://home" to AppProxyAction.OpenHomeTab(null),
            "radios-es://stations" to AppProxyAction.MenuStationsOrLocals,
            "https://radios.tordato.com/podcasts" to AppProxyAction.MenuPodcasts,
            "radios-es://pro" to AppProxyAction.PresentBuyPro,
            "https://radios.tordato.com/radio/1001?favorite=1" to AppProxyAction.PlayRadio(1001L, true),
            "radios-es://radio/onda-madrid" to AppProxyAction.PlayRadio("onda-madrid", false),
            "radios-es://podcast/2001?favorite=true" to AppProxyAction.ShowPodcastEpisodes(2001L, true),
            "https://radios.tordato.com/podcast/la-tertulia" to AppProxyAction.ShowPodcastEpisodes("la-tertulia", false),
        )) assertEquals(link, action, parse(link))
    }

    @Test
    fun malformedLinksAndPushDataGiveNoAction() {
        // A radio link without an id, a bare host, an unknown path and text that is not a link all
        // give null.
        for (link in listOf("radios-es://radio", "https://radios.tordato.com/", "radios-es://unknown/1", "not a link"))
            assertNull(link, parse(link))
        // A Bundle without a deeplink key gives null. One with a deeplink is parsed like that link
        // itself.
        assertNull(RemoteNotificationParser.parseLaunchActivity(bundleOf("title" to "Hola")))
        assertEquals(AppProxyAction.PlayRadio(7L, false), RemoteNotificationParser.parseLaunchActivity(bundleOf("deeplink" to "radios-es://radio/7")))
    }
}
