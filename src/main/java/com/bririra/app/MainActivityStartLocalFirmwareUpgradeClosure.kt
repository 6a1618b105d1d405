/*
 * Prepares a local firmware upgrade for one role. It ends either by finishing the upgrade with a
 * message or by showing the confirmation step on the UI thread. It first resolves an upload
 * session at the local URL. If that fails, it tries one cloud-side auth reset with a wait and a
 * retry, and after that it prompts for credentials. With a session in hand, it checks the device
 * id, fetches the cloud artifact and compares firmware versions. The 18-second Thread.sleep and
 * the explicit runOnUiThread hand-off show the method is run on a background thread.
 */
package com.bririra.app

internal class MainActivityStartLocalFirmwareUpgradeClosure(
    private val host: MainActivity,
    private val localUrl: String,
    private val targetDeviceId: String,
    private val role: MainActivity.FirmwareRole,
    private val expectedLocalDeviceId: String,
    private val renderedFirmwareVersion: String?
) : () -> Unit {
    override fun invoke() {
        var uploadSession = host.resolveLocalFirmwareUploadSession(localUrl)
        // The cloud reset is only tried when no session was resolved, and only counts if
        // resetLocalFirmwareAuthViaCloud returns true. While waiting, progress has no percentage
        // (null).
        if (uploadSession == null && host.resetLocalFirmwareAuthViaCloud(targetDeviceId, role)) {
            host.updateFirmwareUpgradeProgress(
                null,
                host.getString(
                    R.string.local_firmware_upgrade_auth_reset_waiting,
                    host.firmwareRoleName(role)
                )
            )
            // Wait for the device to apply the auth reset before retrying the session.
            Thread.sleep(18_000)
            // This second attempt is the last one. A null result here falls through to the
            // credentials prompt.
            uploadSession = host.resolveLocalFirmwareUploadSession(localUrl)
        }

        if (uploadSession == null) {
            // After the user supplies credentials, the prompt retries through
            // startLocalFirmwareUpgrade with the same role and URL.
            host.promptForLocalFirmwareCredentialsAndRetry(
                role,
                localUrl,
                { host.startLocalFirmwareUpgrade(role, localUrl) }
            )
            return
        }

        // A blank device id from the session skips this check. Otherwise the ids are compared
        // ignoring case, so "ABC1" matches "abc1", and any other id ends the upgrade with the
        // device-mismatch message.
        if (uploadSession.deviceId.isNotBlank() && !uploadSession.deviceId.equals(expectedLocalDeviceId, true)) {
            host.finishLocalFirmwareUpgrade(
                null,
                host.getString(R.string.local_firmware_upgrade_device_mismatch)
            )
            return
        }

        // The version the device reports takes precedence. The version already rendered in the UI
        // is only the fallback, and both may be null.
        val currentFirmwareVersion = uploadSession.currentFirmwareVersion ?: renderedFirmwareVersion
        // A null artifact ends the run with the returned error, or with the generic failure string
        // when that error is null too.
        val (artifact, artifactError) = host.fetchCloudFirmwareArtifact(targetDeviceId, role)
        if (artifact == null) {
            host.finishLocalFirmwareUpgrade(
                null,
                artifactError ?: host.getString(R.string.command_failed_generic)
            )
            return
        }

        // Equal versions finish as a success message, not an error. The label shown falls back to
        // the current version, then to an empty string.
        if (FirmwareUpgradeSupport.isSameFirmwareVersion(currentFirmwareVersion, artifact.versionLabel)) {
            host.finishLocalFirmwareUpgrade(
                host.getString(
                    R.string.local_firmware_upgrade_same_version,
                    artifact.versionLabel.ifBlank { currentFirmwareVersion ?: "" }
                ),
                null
            )
            return
        }

        // When the artifact counts as a downgrade, the run finishes with the up-to-date message.
        // Each blank or missing version in that message is shown as the metric placeholder.
        if (FirmwareUpgradeSupport.isFirmwareDowngrade(currentFirmwareVersion, artifact.versionLabel)) {
            host.finishLocalFirmwareUpgrade(
                host.getString(
                    R.string.local_firmware_upgrade_up_to_date,
                    currentFirmwareVersion?.ifBlank { host.getString(R.string.metric_placeholder) }
                        ?: host.getString(R.string.metric_placeholder),
                    artifact.versionLabel.ifBlank { host.getString(R.string.metric_placeholder) }
                ),
                null
            )
            return
        }

        // The confirmation is only shown while the activity is neither finishing nor destroyed.
        // Otherwise the pending upgrade is cancelled.
        host.runOnUiThread {
            if (!host.isFinishing && !host.isDestroyed) {
                host.showLocalFirmwareUpgradeConfirmation(
                    localUrl,
                    uploadSession.credential,
                    uploadSession.sessionCookie,
                    uploadSession.freeHeap,
                    artifact,
                    currentFirmwareVersion
                )
            } else {
                host.cancelLocalFirmwareUpgrade()
            }
        }
    }
}
