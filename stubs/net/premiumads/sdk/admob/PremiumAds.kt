// Stand-in for the PremiumAds AdMob adapters (not served by Maven Central): only their classes,
// which key their extras of an AdMob request.
package net.premiumads.sdk.admob

class PremiumBannerAd

class PremiumInterstitialAd
