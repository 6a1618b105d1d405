package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceClosure1x1(
    private val host: MainActivity
) : () -> String? {
    override fun invoke(): String? {
        return host.resolveCloudTokenSilently()
    }
}
