/*
 * Abstracts control of the Weplan SDK: a process check, a start attempt and disabling.
 */
package com.tordato.weplan.data

interface WeplanWrapper {

    fun isSdkProcess(): Boolean
    fun tryInit()
    fun disable()
}
