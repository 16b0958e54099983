/*
 * Chooses the WeplanWrapper for the app: WeplanWrapperImpl, given the credentials and the consent
 * callback, when both clientId and clientSecret have non-blank text, and otherwise
 * WeplanWrapperImplDisabled, which gets only the application.
 */
package com.tordato.weplan

import android.app.Application
import com.tordato.weplan.data.WeplanWrapper
import com.tordato.weplan.data.WeplanWrapperImpl
import com.tordato.weplan.data.WeplanWrapperImplDisabled

object WeplanWrapperFactory {

    /**
     * Without both credentials the SDK stays disabled.
     */
    fun provide(app: Application, clientId: String, clientSecret: String, getUserConsent: () -> Boolean): WeplanWrapper {
        return if (clientId.isNotBlank() && clientSecret.isNotBlank()) {
            WeplanWrapperImpl(app, clientId, clientSecret, getUserConsent)
        } else {
            WeplanWrapperImplDisabled(app)
        }
    }
}
