package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceClosure1x3(
    private val host: MainActivity
) : () -> Unit {
    override fun invoke() {
        MainActivity.clearCloudSession(host, redirectToLogin = false)
    }
}
