package com.tordato.countryradios.parsers.messaging

import android.net.Uri
import android.os.Bundle
import com.tordato.countryradios.parsers.applinks.AppLinksParser
import com.tordato.countryradios.parsers.model.AppProxyAction

object RemoteNotificationParser {

    /**
     * A push notification opens the app with its data as extras; the `deeplink` entry holds a link
     * in the form AppLinksParser reads.
     */
    fun parseLaunchActivity(extras: Bundle): AppProxyAction? =
        extras.getString("deeplink")?.let { AppLinksParser.parse(Uri.parse(it)) }
}
