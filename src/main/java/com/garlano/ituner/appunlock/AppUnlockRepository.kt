package com.garlano.ituner.appunlock

interface AppUnlockRepository {
    fun purchasedInApp()
    fun purchaseVerificationFailed()
    fun isAppUnlocked(): Boolean
}
