/*
 * Posts the prepared service settings body to the cloud on the calling thread, then on the UI
 * thread reports either the failure or the server's message.
 */
package com.bririra.app

import com.google.android.material.snackbar.Snackbar

internal class MainActivityShowCloudServiceConfigEditorClosure(
    private val activity: MainActivity,
    private val requestBody: String,
) : () -> Unit {
    override fun invoke() {
            val cloudResponse = activity.performCloudAuthenticatedRequest(
                activity.buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/device/services"),
                "POST",
                requestBody,
                mapOf("Content-Type" to "application/json"),
            )
            val cloudJson = activity.safeJsonObject(cloudResponse.body)
            activity.runOnUiThread {
                // The reply is ignored if the activity closed while the request ran.
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                if (cloudResponse.code !in 200..299) {
                    // The error text prefers the JSON error field, then the response's own error,
                    // then a generic string.
                    val error = cloudJson?.optString("error").orEmpty()
                        .ifBlank { cloudResponse.errorMessage ?: activity.getString(R.string.command_failed_generic) }
                    Snackbar.make(
                        activity.binding.root,
                        activity.getString(R.string.command_failed, error),
                        Snackbar.LENGTH_LONG,
                    ).show()
                    return@runOnUiThread
                }
                Snackbar.make(
                    activity.binding.root,
                    cloudJson?.optString("message").orEmpty().ifBlank {
                        activity.getString(R.string.cloud_service_settings_saved)
                    },
                    Snackbar.LENGTH_SHORT,
                ).show()
                // Statuses are refreshed only on success.
                activity.refreshStatuses()
            }
    }
}
