/*
 * Adapts the consent answer to each ad network's own setter. Most networks take a plain flag
 * through BooleanConsentListener, which maps accepted to true and rejected to false. InMobi
 * instead rebuilds its payload from the stored consent, and Amazon has separate accepted and
 * rejected calls. The listeners hold no state of their own.
 */
package com.garlano.ituner

import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer
import com.garlano.coreprovider.ads.networks.hybid.HyBidInitializer
import com.garlano.coreprovider.ads.networks.inmobi.InMobiGdprManager
import com.garlano.coreprovider.ads.networks.ironsource.IronSourceInitializer
import com.garlano.coreprovider.ads.networks.pubmatic.PubmaticInitializer
import com.garlano.coreprovider.ads.networks.vungle.VungleInitializer
import com.garlano.coreprovider.consent.AdsConsentListener

/**
 * Hands each consent answer on to one network as a plain granted/denied flag.
 */
abstract class BooleanConsentListener(private val update: (Boolean) -> Unit) : AdsConsentListener {
    /**
     * The network setter is bound once as a constructor argument, so each answer is a single
     * direct call.
     */
    override fun onConsentAccepted() = update(true)
    override fun onConsentRejected() = update(false)
}

class HyBidConsentListener : BooleanConsentListener(HyBidInitializer::updateGdprConsent)

class IronSourceConsentListener : BooleanConsentListener(IronSourceInitializer::updateGdprConsent)

/**
 * InMobi reads the answer from the stored consent, which is written before listeners are told.
 */
class InMobiConsentListener : AdsConsentListener {
    /**
     * Both answers make the same call, because the InMobi payload is built from the stored
     * consent's EEA and personalized-ads flags rather than from which callback ran.
     */
    override fun onConsentAccepted() = InMobiGdprManager.init(MyApplication.instance.adsConsent)
    override fun onConsentRejected() = InMobiGdprManager.init(MyApplication.instance.adsConsent)
}

class DtExchangeConsentListener : BooleanConsentListener(DtExchangeInitializer::updateGdprConsent)

class PubmaticConsentListener : BooleanConsentListener(PubmaticInitializer::updateConsent)

class VungleConsentListener : BooleanConsentListener(VungleInitializer::setHasGdprConsent)

class AmazonAdsConsentListener : AdsConsentListener {
    /**
     * Amazon gets a distinct call for each answer instead of a boolean.
     */
    override fun onConsentAccepted() = AmazonAdsInitializer.updateConsentAccepted()
    override fun onConsentRejected() = AmazonAdsInitializer.updateConsentRejected()
}
