package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceClosure1x2(
    private val host: MainActivity
) : () -> String? {
    override fun invoke(): String? {
        return host.resolveCloudTokenSilently(true)
    }
}
