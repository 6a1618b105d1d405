/*
 * When invoked, restarts the automatic local firmware upgrade on the given activity.
 */
package com.bririra.app

internal class MainActivityStartAutomaticLocalFirmwareUpgradeRetryClosure(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startAutomaticLocalFirmwareUpgrade()
    }
}
