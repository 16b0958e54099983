package com.garlano.coreprovider.ads.interstitials

/**
 * The rules' values, read again at each use so that they follow remote config.
 */
interface InterstitialDynamicParameters {
    val clicksNeededForZappingInterstitial: Int
    val clicksAndTimeCombination: InterstitialsCombinationRule

    /** How long a higher-priority interstitial that is still loading is waited for. */
    fun testWaterfallTimeoutMillis(): Long

    /** Always kept between two interstitials. */
    val fixedTimeBetweenInterstitialsMillis: Long

    /** The time that, combined with the clicks, allows the next interstitial. */
    val variableTimeBetweenInterstitialsMillis: Long

    /** Counted from the first launch; no interstitial loads or shows before it. */
    val timeToFirstInterstitialMillis: Long
}

/**
 * How the zapping clicks and the variable time combine: both needed, or either enough.
 */
enum class InterstitialsCombinationRule {
    AND,
    OR,
}
