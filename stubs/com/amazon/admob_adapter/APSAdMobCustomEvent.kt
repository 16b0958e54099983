// Stand-in for Amazon's AdMob adapter (not served by Maven Central): only its class, which keys the
// Amazon extras of an AdMob request.
package com.amazon.admob_adapter

class APSAdMobCustomEvent
