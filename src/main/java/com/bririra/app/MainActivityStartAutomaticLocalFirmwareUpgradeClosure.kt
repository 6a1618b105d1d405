/*
 * Runs a local firmware upgrade for several roles in two phases. First, each role in the given
 * order is prepared with prepareFirmwareUpgradeStep, and a preparation error ends the run: either
 * the user is asked for local credentials and the whole upgrade restarts, or the run finishes with
 * that error. Then each prepared step is uploaded in order, with a progress message per role, and
 * the first real upload failure ends the run. Every shown exit goes through
 * finishLocalFirmwareUpgrade with either a success text or an error text, and the other argument
 * null.
 */
package com.bririra.app

internal class MainActivityStartAutomaticLocalFirmwareUpgradeClosure(
    private val roles: List<MainActivity.FirmwareRole>,
    private val host: MainActivity,
    private val targetDeviceId: String
) : () -> Unit {
    override fun invoke() {
        val preparations = mutableListOf<MainActivity.FirmwareUpgradeStepPreparation>()
        // Stop preparing further roles as soon as one of them reports an error.
        for (role in roles) {
            val preparation = host.prepareFirmwareUpgradeStep(role, targetDeviceId)
            preparations += preparation
            if (!preparation.errorMessage.isNullOrBlank()) {
                // An auth rejection takes precedence over the plain error. The user is prompted
                // for that role's credentials, and the retry closure calls
                // startAutomaticLocalFirmwareUpgrade, which prepares every role again from the
                // first.
                if (preparation.authRejectedRole != null) {
                    host.promptForLocalFirmwareCredentialsAndRetry(
                        preparation.authRejectedRole,
                        host.resolveFirmwareRoleLocalUrl(preparation.authRejectedRole),
                        MainActivityStartAutomaticLocalFirmwareUpgradeRetryClosure(host)
                    )
                    return
                }
                host.finishLocalFirmwareUpgrade(null, preparation.errorMessage)
                return
            }
        }

        // Roles whose preparation produced no step are skipped. Their statusMessage texts are only
        // reported when no role needs an upload at all.
        val steps = preparations.mapNotNull { it.step }
        if (steps.isEmpty()) {
            // Example: two roles with no step and status texts A and B finish successfully with
            // "A\nB". If neither role has a status text, the joined string is blank and the
            // no-update-needed string is used instead.
            host.finishLocalFirmwareUpgrade(
                preparations.mapNotNull { it.statusMessage }.joinToString("\n").ifBlank {
                    host.getString(R.string.local_firmware_upgrade_no_update_needed)
                },
                null
            )
            return
        }

        val completedRoleNames = mutableListOf<String>()
        // Before each upload, progress is reported as 0 together with that role's name.
        steps.forEach { step ->
            host.updateFirmwareUpgradeProgress(
                0,
                host.getString(
                    R.string.local_firmware_upgrade_progress_upgrading_role,
                    host.firmwareRoleName(step.role)
                )
            )
            val uploadResponse = host.uploadPreparedFirmwareStep(step)
            val responseJson = host.safeJsonObject(uploadResponse.body)
            // An upload succeeds only with an HTTP 2xx code and an "ok" field that is not false. A
            // missing "ok" field, or a body that safeJsonObject returns as null, counts as
            // success: a 200 with {"ok":false} fails, and a 200 with a plain-text body passes.
            val success = uploadResponse.code in 200..299 &&
                (responseJson?.optBoolean("ok", true) != false)
            // The device's "message" field is used first. If it is blank or missing, the upload's
            // errorMessage is used, then the generic failure string.
            val message = responseJson?.optString("message").orEmpty().ifBlank {
                uploadResponse.errorMessage ?: host.getString(R.string.command_failed_generic)
            }
            // A failed upload whose message FirmwareUpgradeSupport recognises as already-current
            // firmware does not stop the run. That role is still listed as completed.
            val alreadyCurrent = !success && FirmwareUpgradeSupport.isAlreadyCurrentFirmwareMessage(message)
            if (!success && !alreadyCurrent) {
                host.finishLocalFirmwareUpgrade(null, message)
                return
            }
            // Completed role names are joined with " + " in the success text, so two roles give
            // "first + second".
            completedRoleNames += host.firmwareRoleName(step.role)
        }

        host.finishLocalFirmwareUpgrade(
            host.getString(
                R.string.local_firmware_upgrade_sequence_success,
                completedRoleNames.joinToString(" + ")
            ),
            null
        )
    }
}
