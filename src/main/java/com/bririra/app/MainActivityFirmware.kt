/*
 * Runs a firmware upgrade using two pieces of activity state: firmwareUpgradeRunning blocks a
 * second run, and firmwareUpgradeProgressDialog shows progress. Each start goes through
 * beginFirmwareUpgrade, which sets the flag and opens the progress dialog, and then hands the work
 * to a new thread. cancelLocalFirmwareUpgrade clears both again, and progress updates after that
 * are ignored. Per role, prepareFirmwareUpgradeStep logs in to the controller, checks its device
 * id, fetches the cloud artifact and compares versions, returning an error, a status or a step
 * that uploadPreparedFirmwareStep streams. UI work is posted through runOnUiThread, so the
 * blocking network steps can run off the main thread.
 */
package com.bririra.app

import android.net.Uri
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.util.Locale
import kotlin.concurrent.thread

// Firmware upgrade: from the cloud's artifact to the controller, per role and automatic.

fun MainActivity.showFirmwareTargetDialog() {
    // The role order fixes the item order in the dialog, and urls and labels share its indices, so
    // item [which] maps back to roles[which] and urls[which].
    val roles = MainActivity.FirmwareRole.values()
    val urls = roles.map { resolveFirmwareRoleLocalUrl(it) }
    // Each label names the role and its URL, or shows the missing-URL text when the URL is blank.
    val labels = roles.mapIndexed { index, role ->
        getString(
            R.string.local_firmware_upgrade_target_with_url,
            getString(
                if (role == MainActivity.FirmwareRole.MASTER) R.string.local_firmware_upgrade_target_master
                else R.string.local_firmware_upgrade_target_slave
            ),
            urls[index].ifBlank { getString(R.string.local_firmware_upgrade_target_missing_url) }
        )
    }
    // Picking an item upgrades only that role; the positive button runs the automatic upgrade
    // instead.
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.local_firmware_upgrade_target_title)
        .setItems(labels.toTypedArray()) { _, which ->
            if (urls[which].isBlank()) {
                // A role without a URL starts nothing; the snackbar names the role.
                Snackbar.make(
                    binding.root,
                    getString(R.string.local_firmware_upgrade_role_url_missing, firmwareRoleName(roles[which])),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                startLocalFirmwareUpgrade(roles[which], urls[which])
            }
        }
        .setPositiveButton(R.string.local_firmware_upgrade_button) { _, _ -> startAutomaticLocalFirmwareUpgrade() }
        .setNegativeButton(R.string.cancel, null)
        .show()
}

fun MainActivity.startLocalFirmwareUpgrade(role: MainActivity.FirmwareRole, localUrl: String) {
    // Returns early with nothing started when another upgrade is running or no device is selected;
    // otherwise the flag is set and the progress dialog shows the checking message.
    val deviceId = beginFirmwareUpgrade(
        getString(R.string.local_firmware_upgrade_progress_checking_role, firmwareRoleName(role))
    ) ?: return
    // Read on the UI thread before the worker starts: firmware_version from the current device
    // state, kept only for the master role and only when not blank, else null.
    val renderedVersion = currentDeviceState()?.optString("firmware_version")
        ?.takeIf { role == MainActivity.FirmwareRole.MASTER && it.isNotBlank() }
    // The network work runs on a new thread so this dialog callback returns at once.
    thread(block = MainActivityStartLocalFirmwareUpgradeClosure(this, localUrl, deviceId, role, deviceId, renderedVersion))
}

fun MainActivity.startAutomaticLocalFirmwareUpgrade() {
    // Same guard as a single-role start; the progress dialog first shows the starting message.
    val deviceId = beginFirmwareUpgrade(getString(R.string.local_firmware_upgrade_starting)) ?: return
    thread(
        block = MainActivityStartAutomaticLocalFirmwareUpgradeClosure(
            // The roles with a local address; with none, every role, so the missing address is reported.
            MainActivity.FirmwareRole.values().filter { resolveFirmwareRoleLocalUrl(it).isNotBlank() }
                .ifEmpty { MainActivity.FirmwareRole.values().toList() },
            this,
            deviceId
        )
    )
}

/** Marks an upgrade as running and shows its progress; the device id to target, or null when none can start. */
private fun MainActivity.beginFirmwareUpgrade(message: String): String? {
    // Checked first so a second start leaves the running upgrade's flag and dialog untouched.
    if (firmwareUpgradeRunning) {
        Snackbar.make(binding.root, R.string.local_firmware_upgrade_busy, Snackbar.LENGTH_LONG).show()
        return null
    }
    val deviceId = currentDeviceId()
    if (deviceId.isBlank()) {
        Snackbar.make(binding.root, R.string.local_firmware_upgrade_device_missing, Snackbar.LENGTH_LONG).show()
        return null
    }
    // The flag must be set before the progress call, because updateFirmwareUpgradeProgress drops
    // updates while no upgrade is running.
    firmwareUpgradeRunning = true
    updateFirmwareUpgradeProgress(null, message)
    return deviceId
}

/**
 * Lowercases the enum name with a fixed locale so the cloud gets the same role text on every
 * device locale, e.g. MASTER becomes master.
 */
private fun MainActivity.FirmwareRole.apiName(): String = name.lowercase(Locale.US)

/**
 * Works synchronously and reports progress as it goes. Each result it builds sets exactly one of
 * errorMessage, statusMessage or step, and only a refused login also sets authRejectedRole.
 */
fun MainActivity.prepareFirmwareUpgradeStep(
    role: MainActivity.FirmwareRole,
    deviceId: String,
): MainActivity.FirmwareUpgradeStepPreparation {
    val roleName = firmwareRoleName(role)
    updateFirmwareUpgradeProgress(null, getString(R.string.local_firmware_upgrade_progress_checking_role, roleName))
    val localUrl = resolveFirmwareRoleLocalUrl(role)
    // A role with no URL ends the step before any network call.
    if (localUrl.isBlank()) {
        return MainActivity.FirmwareUpgradeStepPreparation(
            errorMessage = getString(R.string.local_firmware_upgrade_role_url_missing, roleName)
        )
    }
    // Null means every stored credential was refused; the role is returned with the error as
    // authRejectedRole.
    val session = resolveLocalFirmwareUploadSession(localUrl)
        ?: return MainActivity.FirmwareUpgradeStepPreparation(
            errorMessage = getString(R.string.local_firmware_upgrade_auth_required),
            authRejectedRole = role
        )
    // A blank id from the controller passes. Otherwise it must equal the selected device ignoring
    // case, so AB12 matches ab12, but a different device at this URL stops the step.
    if (session.deviceId.isNotBlank() && !session.deviceId.equals(deviceId, true)) {
        return MainActivity.FirmwareUpgradeStepPreparation(
            errorMessage = getString(R.string.local_firmware_upgrade_device_mismatch)
        )
    }
    // The artifact is fetched only after the controller has accepted a login and matched the
    // device.
    val (artifact, artifactError) = fetchCloudFirmwareArtifact(deviceId, role)
    if (artifact == null) {
        return MainActivity.FirmwareUpgradeStepPreparation(
            errorMessage = artifactError ?: getString(R.string.command_failed_generic)
        )
    }
    val current = session.currentFirmwareVersion
    val placeholder = getString(R.string.metric_placeholder)
    // An equal version or a downgrade gives a status and no step, so nothing is uploaded, and
    // blank versions show the placeholder; otherwise status is null and the step is built.
    val status = when {
        FirmwareUpgradeSupport.isSameFirmwareVersion(current, artifact.versionLabel) ->
            getString(R.string.local_firmware_upgrade_same_version, artifact.versionLabel)
        FirmwareUpgradeSupport.isFirmwareDowngrade(current, artifact.versionLabel) ->
            getString(
                R.string.local_firmware_upgrade_up_to_date,
                current.orEmpty().ifBlank { placeholder },
                artifact.versionLabel.ifBlank { placeholder }
            )
        else -> null
    }
    if (status != null) {
        // The status is prefixed with the role's display name and a colon.
        return MainActivity.FirmwareUpgradeStepPreparation(statusMessage = "$roleName: $status")
    }
    return MainActivity.FirmwareUpgradeStepPreparation(
        step = MainActivity.FirmwareUpgradeStep(
            role = role,
            localUrl = localUrl,
            artifact = artifact,
            credential = session.credential,
            sessionCookie = session.sessionCookie,
            freeHeap = session.freeHeap,
        )
    )
}

/**
 * Uploads with the step's artifact, URL, credential and session cookie; the role and free heap
 * stay on the step.
 */
fun MainActivity.uploadPreparedFirmwareStep(step: MainActivity.FirmwareUpgradeStep): FirmwareTransferResponse =
    uploadFirmwareArtifactOnce(step.artifact, step.localUrl, step.credential, step.sessionCookie)

/** Streams the cloud's artifact to the controller's `firmware` endpoint, reporting progress. */
fun MainActivity.uploadFirmwareArtifactOnce(
    artifact: FirmwareArtifact,
    localUrl: String,
    credential: MainActivity.LocalAuthCredential,
    sessionCookie: String,
): FirmwareTransferResponse = FirmwareUpgradeTransfer.uploadFirmwareArtifactToLocalDevice(
    context = this,
    artifact = artifact,
    localUrl = localUrl,
    username = credential.username,
    password = credential.password,
    sessionCookie = sessionCookie,
    cloudConnectionOpener = { url ->
        FirmwareUpgradeTransfer.openCloudBinaryConnection(
            endpoint = url,
            tokenProvider = { MainActivityUploadFirmwareArtifactOnceTokenClosure(this)().orEmpty() },
            forceTokenProvider = { MainActivityUploadFirmwareArtifactOnceForcedTokenClosure(this)().orEmpty() },
            onAuthRejected = MainActivityUploadFirmwareArtifactOnceAuthRejectedClosure(this),
            authRequiredMessage = getString(R.string.cloud_sign_in_required_hint),
            unreachableMessage = getString(R.string.status_unreachable),
        )
    },
    progressCallback = { percent, message -> updateFirmwareUpgradeProgress(percent, message) },
)

/**
 * Master uses the saved local URL; slave uses slave_url from the current device state, trimmed, or
 * an empty string when there is no state.
 */
fun MainActivity.resolveFirmwareRoleLocalUrl(role: MainActivity.FirmwareRole): String = when (role) {
    MainActivity.FirmwareRole.MASTER -> MainActivity.getSavedLocalUrl(this)
    MainActivity.FirmwareRole.SLAVE -> currentDeviceState()?.optString("slave_url").orEmpty().trim()
}

/**
 * Credentials are tried in their given order, and the first login answering 2xx wins; returns null
 * when none does or there are none to try.
 */
fun MainActivity.resolveLocalFirmwareUploadSession(localUrl: String): MainActivity.LocalFirmwareUploadSession? {
    for (credential in MainActivity.getLocalAuthCredentialsToTry(this)) {
        val login = httpRequest(
            url = buildEndpointUrl(localUrl, "login"),
            method = "POST",
            headers = mapOf("Content-Type" to "application/x-www-form-urlencoded"),
            body = "username=${Uri.encode(credential.username)}&password=${Uri.encode(credential.password)}"
        )
        if (login.code !in 200..299) continue
        // Marked verified as soon as the login succeeds, before the state read.
        MainActivity.markLocalAuthVerified(this, credential.username, credential.password)
        // Keeps only the name=value part of Set-Cookie, e.g. sid=abc; Path=/ gives sid=abc; a
        // missing header gives an empty cookie.
        val cookie = login.setCookie.orEmpty().substringBefore(';').trim()
        // If the state body does not parse, the session is still returned with an empty device id
        // and a null version and free heap.
        val state = safeJsonObject(
            httpRequest(buildEndpointUrl(localUrl, "api/state"), "GET", headers = mapOf("Cookie" to cookie)).body
        )
        // A blank firmware version becomes null, and free heap is null rather than 0 when the key
        // is absent.
        return MainActivity.LocalFirmwareUploadSession(
            deviceId = state?.optString("device_id").orEmpty(),
            currentFirmwareVersion = state?.optString("firmware_version")?.takeIf { it.isNotBlank() },
            credential = credential,
            sessionCookie = cookie,
            freeHeap = state?.takeIf { it.has("free_heap") }?.optLong("free_heap"),
        )
    }
    return null
}

/**
 * Asks the cloud to reset the controller's local login for this device and role; returns true only
 * on a 2xx reply.
 */
fun MainActivity.resetLocalFirmwareAuthViaCloud(deviceId: String, role: MainActivity.FirmwareRole): Boolean {
    updateFirmwareUpgradeProgress(null, getString(R.string.local_firmware_upgrade_auth_reset_queueing))
    val response = performCloudAuthenticatedRequest(
        url = buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/firmware/reset-local-auth"),
        method = "POST",
        body = JSONObject().put("device_id", deviceId).put("role", role.apiName()).toString(),
        headers = mapOf("Content-Type" to "application/json")
    )
    return response.code in 200..299
}

fun MainActivity.fetchCloudFirmwareArtifact(
    deviceId: String,
    role: MainActivity.FirmwareRole,
): Pair<FirmwareArtifact?, String?> {
    // The device id is URL-encoded; the role is sent as its lowercase name.
    val response = performCloudAuthenticatedRequest(
        url = buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/firmware/artifact") +
            "?device_id=${Uri.encode(deviceId)}&role=${role.apiName()}",
        method = "GET"
    )
    // The parser yields either an artifact or an error message; prepareFirmwareUpgradeStep turns a
    // null artifact with a null error into the generic failure.
    return FirmwareUpgradeTransfer.parseCloudFirmwareArtifact(
        response = FirmwareTransferResponse(response.code, response.body, response.errorMessage),
        cloudBaseUrl = MainActivity.CLOUD_BASE_URL,
        missingArtifactMessage = getString(R.string.local_firmware_upgrade_missing_artifact),
        defaultErrorMessage = getString(R.string.command_failed_generic)
    )
}

fun MainActivity.showLocalFirmwareUpgradeConfirmation(
    localUrl: String,
    credential: MainActivity.LocalAuthCredential,
    sessionCookie: String,
    freeHeap: Long?,
    artifact: FirmwareArtifact,
    currentVersion: String?,
) {
    val target = artifact.versionLabel
    // Chooses the wording by which versions are known; a null or blank current version, and a
    // blank target, count as unknown.
    val message = when {
        !currentVersion.isNullOrBlank() && target.isNotBlank() ->
            getString(R.string.local_firmware_upgrade_confirm_message_versions, currentVersion, target)
        target.isNotBlank() -> getString(R.string.local_firmware_upgrade_confirm_message_target_only, target)
        !currentVersion.isNullOrBlank() ->
            getString(R.string.local_firmware_upgrade_confirm_message_current_only, currentVersion)
        else -> getString(R.string.local_firmware_upgrade_confirm_message_generic)
    }
    // Not cancelable, so only the two buttons close it; declining also ends the running upgrade.
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.local_firmware_upgrade_confirm_title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.local_firmware_upgrade_confirm_positive) { _, _ ->
            updateFirmwareUpgradeProgress(null, getString(R.string.local_firmware_upgrade_progress_preparing))
            // The progress dialog switches to the preparing message before the upload thread
            // starts.
            thread(
                block = MainActivityShowLocalFirmwareUpgradeConfirmationClosure(
                    this, artifact, localUrl, credential, sessionCookie, freeHeap
                )
            )
        }
        .setNegativeButton(R.string.local_firmware_upgrade_confirm_negative) { _, _ -> cancelLocalFirmwareUpgrade() }
        .show()
}

fun MainActivity.performLocalFirmwareUpgradeUpload(
    artifact: FirmwareArtifact,
    localUrl: String,
    credential: MainActivity.LocalAuthCredential,
    sessionCookie: String,
    currentFreeHeap: Long?,
) {
    val response = uploadFirmwareArtifactOnce(artifact, localUrl, credential, sessionCookie)
    val json = safeJsonObject(response.body)
    val message = json?.optString("message").orEmpty()
    // A 2xx counts as success unless the JSON body says ok is false. A missing ok key or an
    // unparseable body still counts, e.g. 200 with {"ok":false} fails while 200 with plain text
    // succeeds.
    val success = response.code in 200..299 && json?.optBoolean("ok", true) != false
    // An already-current message from the controller is reported as success even when the code
    // fails.
    if (success || FirmwareUpgradeSupport.isAlreadyCurrentFirmwareMessage(message)) {
        finishLocalFirmwareUpgrade(message.ifBlank { getString(R.string.local_firmware_upgrade_success) }, null)
    } else {
        // The error text prefers the controller's message, then the response's error, then the
        // generic failure.
        finishLocalFirmwareUpgrade(
            null,
            message.ifBlank { response.errorMessage ?: getString(R.string.local_firmware_upgrade_failed) }
        )
    }
}

fun MainActivity.promptForLocalFirmwareCredentialsAndRetry(
    role: MainActivity.FirmwareRole,
    localUrl: String,
    retry: () -> Unit,
) {
    // Runs on the UI thread so workers can call it. The running upgrade is closed first, so the
    // retry starts with no progress dialog and a cleared flag.
    runOnUiThread {
        cancelLocalFirmwareUpgrade()
        val padding = (20 * resources.displayMetrics.density).toInt()
        val usernameInput = EditText(this).apply {
            hint = getString(R.string.local_auth_username_hint)
            inputType = InputType.TYPE_CLASS_TEXT
            // Prefilled with the saved username; the password field starts empty.
            setText(MainActivity.getSavedLocalAuthUsername(this@promptForLocalFirmwareCredentialsAndRetry))
        }
        val passwordInput = EditText(this).apply {
            hint = getString(R.string.local_auth_password_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("${getString(R.string.local_firmware_upgrade_auth_dialog_title)} (${firmwareRoleName(role)})")
            .setMessage(R.string.local_firmware_upgrade_auth_dialog_message)
            .setView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding / 2, padding, 0)
                addView(usernameInput)
                addView(passwordInput)
            })
            .setPositiveButton(R.string.save) { _, _ ->
                MainActivity.saveLocalAuth(this, usernameInput.text.toString(), passwordInput.text.toString())
                // Cleared before the retry so no cookie from the old credentials is kept.
                MainActivity.clearLocalSessionCookie(this)
                // The retry runs on the UI thread; cancelling the dialog leaves the upgrade ended
                // with no retry.
                retry()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

fun MainActivity.updateFirmwareUpgradeProgress(percent: Int?, message: String) {
    runOnUiThread {
        // Updates that arrive after a cancel or finish are dropped, so a late progress report
        // cannot reopen the dialog.
        if (!firmwareUpgradeRunning) return@runOnUiThread
        // The dialog is built once per upgrade and kept in firmwareUpgradeProgressDialog. Its bar
        // has the id android.R.id.progress and a max of 100, so later calls can find it and pass
        // percentages.
        val dialog = firmwareUpgradeProgressDialog ?: MaterialAlertDialogBuilder(this)
            .setTitle(R.string.local_firmware_upgrade_progress_title)
            .setMessage(message)
            .setView(ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
                id = android.R.id.progress
                max = 100
                val padding = (20 * resources.displayMetrics.density).toInt()
                setPadding(padding, 0, padding, 0)
            })
            .setCancelable(false)
            .show()
            .also { firmwareUpgradeProgressDialog = it }
        dialog.setMessage(message)
        dialog.findViewById<ProgressBar>(android.R.id.progress)?.apply {
            // A null percent makes the bar indeterminate at 0; e.g. 42 shows a determinate bar at
            // 42 of 100.
            isIndeterminate = percent == null
            progress = percent ?: 0
        }
    }
}

fun MainActivity.finishLocalFirmwareUpgrade(success: String?, error: String?) {
    runOnUiThread {
        // State is reset before the snackbar, so a new upgrade can start at once.
        cancelLocalFirmwareUpgrade()
        // Shows the success text, else the error, else the generic failure.
        Snackbar.make(
            binding.root,
            success ?: error ?: getString(R.string.local_firmware_upgrade_failed),
            Snackbar.LENGTH_LONG
        ).show()
        // Statuses are refreshed after every outcome, success or failure.
        refreshStatuses()
    }
}

/**
 * Dismisses the progress dialog and clears the running flag; every caller shown here runs it on
 * the UI thread.
 */
fun MainActivity.cancelLocalFirmwareUpgrade() {
    firmwareUpgradeProgressDialog?.dismiss()
    firmwareUpgradeProgressDialog = null
    firmwareUpgradeRunning = false
}

/**
 * Any role other than MASTER gets the slave name.
 */
fun MainActivity.firmwareRoleName(role: MainActivity.FirmwareRole): String = getString(
    if (role == MainActivity.FirmwareRole.MASTER) R.string.local_firmware_upgrade_role_master
    else R.string.local_firmware_upgrade_role_slave
)
