package com.bririra.app

import android.net.Uri
import com.google.android.material.snackbar.Snackbar
import java.time.LocalDate
import kotlin.concurrent.thread

// Pump on and off: local first, cloud fallback.

/** Sends [action] to the controller at the saved local URL, falling back to the cloud when signed in. */
fun MainActivity.runActionRequest(action: MainActivity.DeviceAction) {
    Snackbar.make(binding.root, R.string.command_sending, Snackbar.LENGTH_SHORT).show()
    val localUrl = MainActivity.getSavedLocalUrl(this)
    // The controller starts the pump on its root and stops it on `off`, as MotorScheduleReceiver does.
    val localRequest = localUrl.takeIf { it.isNotBlank() }?.let { base ->
        MainActivity.ActionRequest(
            url = buildEndpointUrl(base, if (action == MainActivity.DeviceAction.ON) "" else "off"),
            method = "POST",
            body = null,
            isLocal = true,
        )
    }
    val deviceId = MainActivity.getSavedCloudDeviceId(this)
    val cloudRequest = MainActivity.ActionRequest(
        url = buildEndpointUrl(
            MainActivity.CLOUD_BASE_URL,
            if (action == MainActivity.DeviceAction.ON) "api/mobile/motor/on" else "api/mobile/motor/off"
        ).let { base -> if (deviceId.isBlank()) base else "$base?device_id=${Uri.encode(deviceId)}" },
        method = "POST",
        body = "{}",
        isLocal = false,
    )
    val signedIn = MainActivity.getSavedCloudToken(this).isNotBlank()
    thread(
        block = MainActivityRunActionRequestClosure(
            primaryRequest = localRequest ?: cloudRequest,
            activity = this,
            fallbackRequest = cloudRequest.takeIf { localRequest != null && signedIn },
            action = action,
        )
    )
}

/** Local: the saved session cookie, then each local credential (Basic). Cloud: the bearer token. */
fun MainActivity.executeActionRequest(request: MainActivity.ActionRequest): MainActivity.HttpResponse {
    if (!request.isLocal) {
        return performCloudAuthenticatedRequest(
            url = request.url,
            method = request.method,
            body = request.body,
            headers = mapOf("Content-Type" to "application/json"),
        )
    }
    return localControllerRequest(url = request.url, method = request.method, body = request.body)
}

/** The controller could not be reached, refused every credential, or failed on its side. */
fun MainActivity.shouldFallbackToCloud(response: MainActivity.HttpResponse): Boolean =
    response.code == 0 || response.code == 401 || response.code >= 500

/** 2xx, or a 409: the pump is already in the requested state. */
fun MainActivity.isSuccessfulActionResponse(
    response: MainActivity.HttpResponse,
    action: MainActivity.DeviceAction,
    isLocal: Boolean,
): Boolean = response.code in 200..299 || response.code == 409

/** A command succeeded: [on] shows until the next refresh to start lands. A stop is the user's own (see MotorScheduleReceiver). */
fun MainActivity.setPendingPumpState(on: Boolean) {
    pendingPumpState = on
    pendingPumpRefreshToken = refreshToken + 1
    if (!on) {
        MainActivity.prefs(this).edit()
            .putString(MotorScheduleReceiver.PREF_MOTOR_SCHEDULE_MANUAL_STOP_DATE, LocalDate.now().toString())
            .apply()
    }
}

fun MainActivity.clearPendingPumpState() {
    pendingPumpState = null
}
