package com.bririra.app

internal class MainActivitySubmitDeviceWifiCredentialsClosure1x2x1(
    private val host: MainActivity,
    private val baseUrl: String,
    private val ssid: String,
    private val wifiPassword: String
) : () -> Unit {
    override fun invoke() {
        host.submitDeviceWifiCredentials(baseUrl, ssid, wifiPassword)
    }
}
