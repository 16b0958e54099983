// Stand-in for the ironSource SDK's own activity (not served by Maven Central).
package com.ironsource.sdk.controller

import android.app.Activity

class ControllerActivity : Activity()
