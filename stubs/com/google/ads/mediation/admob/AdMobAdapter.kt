// Stand-in for the AdMob mediation adapter of Google Mobile Ads (not served by Maven Central):
// only its class, which keys the AdMob extras of an ad request.
package com.google.ads.mediation.admob

class AdMobAdapter
