/*
 * Resolves a cloud token silently, passing true as the argument. The result may be null.
 */
package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceForcedTokenClosure(
    private val host: MainActivity
) : () -> String? {
    override fun invoke(): String? {
        return host.resolveCloudTokenSilently(true)
    }
}
