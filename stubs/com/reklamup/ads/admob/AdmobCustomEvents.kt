// Stand-in for the Reklamup AdMob custom events (not served by Maven Central): only their classes,
// which key their extras of an AdMob request.
package com.reklamup.ads.admob

class AdmobCustomEventBanner

class AdmobCustomEventInterstitial
