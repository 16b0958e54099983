package com.garlano.ituner.appunlock

import android.app.Application
import android.content.Context

/**
 * Keeps the last billing answer: a verified purchase unlocks the app, a failed verification
 * locks it again.
 */
class AppUnlockRepositoryImpl(application: Application) : AppUnlockRepository {

    private val preferences = application.getSharedPreferences("app_unlock", Context.MODE_PRIVATE)

    override fun purchasedInApp() = setUnlocked(true)

    override fun purchaseVerificationFailed() = setUnlocked(false)

    override fun isAppUnlocked(): Boolean = preferences.getBoolean(KEY_UNLOCKED, false)

    private fun setUnlocked(unlocked: Boolean) {
        preferences.edit().putBoolean(KEY_UNLOCKED, unlocked).apply()
    }

    private companion object {
        const val KEY_UNLOCKED = "app_unlocked"
    }
}
