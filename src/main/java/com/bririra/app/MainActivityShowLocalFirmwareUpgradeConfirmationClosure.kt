/*
 * Holds a prepared local firmware upload as a no-argument function. Invoking it passes the stored
 * artifact, device URL, credential, session cookie and optional free-heap reading to
 * performLocalFirmwareUpgradeUpload.
 */
package com.bririra.app

internal class MainActivityShowLocalFirmwareUpgradeConfirmationClosure(
    private val activity: MainActivity,
    private val artifact: FirmwareArtifact,
    private val localUrl: String,
    private val credential: MainActivity.LocalAuthCredential,
    private val sessionCookie: String,
    private val currentFreeHeap: Long?,
) : () -> Unit {
    override fun invoke() {
        // currentFreeHeap may be null and is passed on as it is.
        activity.performLocalFirmwareUpgradeUpload(
            artifact = artifact,
            localUrl = localUrl,
            credential = credential,
            sessionCookie = sessionCookie,
            currentFreeHeap = currentFreeHeap,
        )
    }
}
