package com.bririra.app

internal class MainActivityStartAutomaticLocalFirmwareUpgradeClosure1x1x1(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.startAutomaticLocalFirmwareUpgrade()
    }
}
