// Stand-in for the Weplan SDK's initialisation error (see WeplanSdk.kt).
package com.zalrobex.weplansdk.init

class WeplanSdkException(message: String) : Exception(message)
