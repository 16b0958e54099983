/*
 * Sets up the Amazon ad SDK once at startup and later pushes consent changes to it. init registers
 * the app key, turns on geolocation and declares AdMob as the mediating network. It then sets GDPR
 * consent for EEA users from AdsConsent, adds the banner slot groups and stores the interstitial
 * slot id. The stored adsConsent is reused by updateConsentAccepted and updateConsentRejected, so
 * those only act once init has run.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.AdRegistration.CMPFlavor
import com.amazon.device.ads.AdRegistration.ConsentStatus
import com.amazon.device.ads.AdRegistration.SlotGroup
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import com.garlano.coreprovider.consent.AdsConsent

object AmazonAdsInitializer {

    /**
     * These are the names under which initBannerSlotGroups registers the regular and premium
     * banner groups.
     */
    const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
    const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"

    /**
     * Read by the updateConsent methods only after AdRegistration.isInitialized() returns true; if
     * the field was never set, their runCatching absorbs the access error.
     */
    private lateinit var adsConsent: AdsConsent
    /**
     * It is assigned as the last step of init, so it stays empty when appKey is empty or when any
     * earlier setup step throws.
     */
    var interstitialSlotId: String = ""
        private set

    @JvmStatic
    fun init(
        application: Application,
        adsConsent: AdsConsent,
        appKey: String,
        bannerPremiumSlotId: String,
        bannerSlotId: String,
        interstitialSlotId: String
    ) {
        // An empty appKey skips all setup. adsConsent then stays uninitialized and
        // interstitialSlotId stays empty.
        if (appKey.isNotEmpty()) {
            // Any exception from the SDK calls is swallowed, and every step after the failing one
            // is skipped, including slot registration.
            runCatching {
                this.adsConsent = adsConsent

                AdRegistration.enableLogging(false)
                AdRegistration.enableTesting(false)
                // Registers the app key with the SDK; the calls that follow configure this
                // instance.
                AdRegistration.getInstance(appKey, application)
                AdRegistration.useGeoLocation(true)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))

                // Consent status is only set for users inside the EEA; for everyone else no
                // consent value is sent.
                if (adsConsent.isUserInsideEea()) {
                    AdRegistration.setCMPFlavor(CMPFlavor.MOPUB_CMP)
                    AdRegistration.setConsentStatus(
                        if (adsConsent.hasUserSeenGdprDialog() && adsConsent.hasUserConsentedPersonalizedAds()) {
                            ConsentStatus.EXPLICIT_YES
                        } else {
                            ConsentStatus.EXPLICIT_NO
                        }
                    )
                }

                initBannerSlotGroups(bannerPremiumSlotId, bannerSlotId)
                initInterstitialSlot(interstitialSlotId)
            }
        }
    }

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun updateConsentAccepted() {
        runCatching {
            // The isInitialized check comes first, so adsConsent is not read when the SDK was
            // never set up.
            if (AdRegistration.isInitialized() && adsConsent.isUserInsideEea()) {
                AdRegistration.setConsentStatus(ConsentStatus.EXPLICIT_YES)
            }
        }
    }

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun updateConsentRejected() {
        runCatching {
            if (AdRegistration.isInitialized() && adsConsent.isUserInsideEea()) {
                AdRegistration.setConsentStatus(ConsentStatus.EXPLICIT_NO)
            }
        }
    }

    /**
     * Each group is added only when its id is non-empty; both use a single 320x50 slot.
     */
    private fun initBannerSlotGroups(bannerPremiumSlotId: String, bannerSlotId: String) {
        if (bannerPremiumSlotId.isNotEmpty()) {
            AdRegistration.addSlotGroup(
                createSlotGroup(
                    slotGroupName = SLOT_GROUP_BANNER_PREMIUM,
                    slots = listOf(
                        SlotInfo(width = 320, height = 50, slotId = bannerPremiumSlotId)
                    )
                )
            )
        }

        if (bannerSlotId.isNotEmpty()) {
            AdRegistration.addSlotGroup(
                createSlotGroup(
                    slotGroupName = SLOT_GROUP_BANNER,
                    slots = listOf(
                        SlotInfo(width = 320, height = 50, slotId = bannerSlotId)
                    )
                )
            )
        }
    }

    /**
     * Adds one DTBAdSize per SlotInfo, in list order, to a group with the given name.
     */
    private fun createSlotGroup(slotGroupName: String, slots: List<SlotInfo>): SlotGroup {
        return SlotGroup(slotGroupName).apply {
            slots.forEach {
                addSlot(DTBAdSize(it.width, it.height, it.slotId))
            }
        }
    }

    /**
     * Only stores the id for callers to read; no SDK call is made here.
     */
    private fun initInterstitialSlot(interstitialSlotId: String) {
        this.interstitialSlotId = interstitialSlotId
    }

    data class SlotInfo(
        val width: Int,
        val height: Int,
        val slotId: String
    )
}
