/*
 * When invoked, clears the stored cloud session on the activity without redirecting to the login
 * screen.
 */
package com.bririra.app

internal class MainActivityUploadFirmwareArtifactOnceAuthRejectedClosure(
    private val host: MainActivity
) : () -> Unit {
    override fun invoke() {
        MainActivity.clearCloudSession(host, redirectToLogin = false)
    }
}
