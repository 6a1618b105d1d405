/*
 * Sends a device action request on a background thread and reports the outcome on the UI thread. A
 * local request is retried once through the fallback request when the response calls for cloud
 * fallback and is not already a success. On success it updates the pending pump state, shows a
 * short snackbar and refreshes. On failure it clears the pending pump state and shows a long error
 * snackbar.
 */
package com.bririra.app

import com.google.android.material.snackbar.Snackbar

internal class MainActivityRunActionRequestClosure(
    private val primaryRequest: MainActivity.ActionRequest,
    private val activity: MainActivity,
    private val fallbackRequest: MainActivity.ActionRequest?,
    private val action: MainActivity.DeviceAction,
) : () -> Unit {
    override fun invoke() {
            var usedRequest = primaryRequest
            var response = activity.executeActionRequest(primaryRequest)
            // Fallback applies only to local requests, so the success check here judges the
            // response as local.
            if (primaryRequest.isLocal &&
                fallbackRequest != null &&
                activity.shouldFallbackToCloud(response) &&
                !activity.isSuccessfulActionResponse(response, action, true)
            ) {
                usedRequest = fallbackRequest
                response = activity.executeActionRequest(fallbackRequest)
            }
            val responseJson = activity.safeJsonObject(response.body)
            // Success is judged against whichever request actually produced the response, local or
            // fallback.
            val success = activity.isSuccessfulActionResponse(response, action, usedRequest.isLocal)
            val defaultMessage = if (usedRequest.isLocal) {
                activity.getString(R.string.local_command_success)
            } else {
                activity.getString(R.string.cloud_command_success)
            }
            // A message field from the server wins; a missing field or an unparseable body falls
            // back to the default text for the channel used.
            val message = responseJson?.takeIf { it.has("message") }?.optString("message") ?: defaultMessage

            activity.runOnUiThread {
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                if (success) {
                    when (action) {
                        // Only ON and OFF set a pending pump state; other actions just show the
                        // message and refresh.
                        MainActivity.DeviceAction.ON -> activity.setPendingPumpState(true)
                        MainActivity.DeviceAction.OFF -> activity.setPendingPumpState(false)
                        else -> {}
                    }
                    Snackbar.make(activity.binding.root, message, Snackbar.LENGTH_SHORT).show()
                    activity.renderSelectedMode()
                    activity.refreshStatuses()
                } else {
                    when (action) {
                        MainActivity.DeviceAction.ON, MainActivity.DeviceAction.OFF -> {
                            activity.clearPendingPumpState()
                            activity.renderSelectedMode()
                        }
                        else -> {}
                    }
                    // The error text is chosen in order: the response's error message, then the
                    // HTTP code if it is positive, then generic text. For example, code 503 with
                    // no error message uses the HTTP error format with 503.
                    val errorMessage = response.errorMessage
                        ?: if (response.code > 0) {
                            activity.getString(R.string.http_error_format, response.code)
                        } else {
                            activity.getString(R.string.command_failed_generic)
                        }
                    Snackbar.make(
                        activity.binding.root,
                        activity.getString(R.string.command_failed, errorMessage),
                        Snackbar.LENGTH_LONG,
                    ).show()
                }
            }
    }
}
