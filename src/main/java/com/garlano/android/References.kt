/*
 * Wraps any receiver in a WeakReference, which does not keep it alive.
 */
package com.garlano.android

import java.lang.ref.WeakReference

fun <T> T.getWeak(): WeakReference<T> = WeakReference(this)
