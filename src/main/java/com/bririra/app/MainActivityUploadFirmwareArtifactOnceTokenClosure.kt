/*
 * Resolves a cloud token silently with default arguments. The result may be null.
 */
package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceTokenClosure(
    private val host: MainActivity
) : () -> String? {
    override fun invoke(): String? {
        return host.resolveCloudTokenSilently()
    }
}
