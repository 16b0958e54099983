// Stand-in for Amazon Publisher Services (aps-sdk, not served by Maven Central): registration and
// slot set-up, kept in memory; bids are never made, so the AdMob request carries only the slots.
package com.amazon.device.ads

import android.content.Context
import android.os.Bundle

object AdRegistration {
    private var appKey: String? = null
    private val slotGroups = LinkedHashMap<String, SlotGroup>()
    var consentStatus: ConsentStatus? = null
        private set

    enum class CMPFlavor { MOPUB_CMP }

    enum class ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }

    class SlotGroup(val name: String) {
        val slots = mutableListOf<DTBAdSize>()

        fun addSlot(size: DTBAdSize) {
            slots += size
        }
    }

    /**
     * These five setters ignore their argument in this stub, whereas the APS SDK applies each
     * setting, such as logging or test mode.
     */
    @JvmStatic fun enableLogging(enabled: Boolean) {}
    @JvmStatic fun enableTesting(enabled: Boolean) {}
    @JvmStatic fun useGeoLocation(enabled: Boolean) {}
    @JvmStatic fun setAdNetworkInfo(info: DTBAdNetworkInfo) {}
    @JvmStatic fun setCMPFlavor(flavor: CMPFlavor) {}

    @JvmStatic
    fun getInstance(appKey: String, context: Context): AdRegistration = apply { this.appKey = appKey }

    @JvmStatic
    fun isInitialized(): Boolean = appKey != null

    @JvmStatic
    fun setConsentStatus(status: ConsentStatus) {
        consentStatus = status
    }

    @JvmStatic
    fun addSlotGroup(group: SlotGroup) {
        slotGroups[group.name] = group
    }

    internal fun slotGroup(name: String): SlotGroup? = slotGroups[name]
}

enum class DTBAdNetwork { ADMOB }

class DTBAdNetworkInfo(val network: DTBAdNetwork)

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

object DTBAdUtil {
    @JvmStatic
    fun createAdMobBannerRequestBundle(slotGroupName: String): Bundle = Bundle().apply {
        putString("slot_group", slotGroupName)
        putStringArrayList("slots", ArrayList(AdRegistration.slotGroup(slotGroupName)?.slots.orEmpty().map { it.slotUUID }))
    }

    @JvmStatic
    fun createAdMobInterstitialRequestBundle(slotUUID: String): Bundle = Bundle().apply { putString("slot", slotUUID) }
}
