/*
 * Keeps the SDK off: tryInit and disable both call WeplanSdk.disable, ignoring credentials and
 * consent, while isSdkProcess still asks the SDK.
 */
package com.tordato.weplan.data

import android.app.Application
import com.zalrobex.weplansdk.WeplanSdk

internal class WeplanWrapperImplDisabled(private val application: Application) : WeplanWrapper {

    override fun isSdkProcess(): Boolean = WeplanSdk.isSdkProcess(application)

    override fun tryInit() {
        WeplanSdk.disable(application)
    }

    override fun disable() {
        WeplanSdk.disable(application)
    }
}
