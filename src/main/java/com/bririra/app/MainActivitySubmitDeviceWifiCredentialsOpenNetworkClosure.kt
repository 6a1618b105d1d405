/*
 * Delays sending Wi-Fi credentials to the device at baseUrl until invoked, then passes the SSID
 * and password to submitDeviceWifiCredentials unchanged.
 */
package com.bririra.app

internal class MainActivitySubmitDeviceWifiCredentialsOpenNetworkClosure(
    private val host: MainActivity,
    private val baseUrl: String,
    private val ssid: String,
    private val wifiPassword: String
) : () -> Unit {
    override fun invoke() {
        host.submitDeviceWifiCredentials(baseUrl, ssid, wifiPassword)
    }
}
