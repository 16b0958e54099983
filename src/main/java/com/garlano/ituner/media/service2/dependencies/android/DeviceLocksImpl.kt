/*
 * Holds a partial wake lock and a Wi-Fi lock, acquired and released as a pair. One flag guarded by
 * stateLock turns repeated acquire or release calls into no-ops, even across threads. The pair is
 * therefore taken at most once per acquire/release cycle.
 */
package com.garlano.ituner.media.service2.dependencies.android

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.util.Log

class DeviceLocksImpl(val context: Context) : DeviceLocks {

    private val powerManager: PowerManager =
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val wakeLock: PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_ID)
    private val wifiManager: WifiManager =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
    private val wifiLock: WifiManager.WifiLock =
        wifiManager.createWifiLock(WIFI_LOCK_ID)
    private val stateLock = Any()

    /**
     * Read and written only inside stateLock; true while both locks are held.
     */
    private var locksAcquired = false

    override fun acquire() {
        synchronized(stateLock) {
            if (!locksAcquired) {
                Log.d(TAG, "Acquiring device locks")

                wakeLock.acquire()
                wifiLock.acquire()

                locksAcquired = true
            }
        }
    }

    override fun release() {
        synchronized(stateLock) {
            if (locksAcquired) {
                Log.d(TAG, "Releasing device locks")

                // Reached only after a matching acquire, so each lock is released once per hold
                // and never while unheld.
                wakeLock.release()
                wifiLock.release()

                locksAcquired = false
            }
        }
    }

    companion object {
        private const val TAG = "DeviceLocks"
        const val WAKE_LOCK_ID = "myTuner:WAKE_LOCK"
        const val WIFI_LOCK_ID = "myTuner:WIFI_LOCK"
    }
}
