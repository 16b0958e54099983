/*
 * Declares two calls without arguments, acquire and release, for implementations to define.
 */
package com.garlano.ituner.media.service2.dependencies.android

interface DeviceLocks {
    fun acquire()
    fun release()
}
