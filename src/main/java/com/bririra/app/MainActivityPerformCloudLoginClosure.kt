/*
 * Signs in to the cloud on the calling thread, then handles the reply on the UI thread. On a 2xx
 * JSON reply it stores the token, viewer details, service config and password, then grants cloud
 * access. Otherwise it shows the server's error and, when app access is forced, reopens the
 * sign-in dialog.
 */
package com.bririra.app

import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

internal class MainActivityPerformCloudLoginClosure internal constructor(private val username: String, private val password: String, private val activity: MainActivity, private val forceAppAccess: Boolean) : () -> Unit {

  override fun invoke() {
    val payload = JSONObject().put("username", username).put("password", password).toString()
    val response = activity.httpRequest(
      url = activity.buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/auth/login"),
      method = "POST",
      headers = mapOf("Content-Type" to "application/json"),
      body = payload
    )
    val json = activity.safeJsonObject(response.body)
    activity.runOnUiThread {
      // The activity may be gone by the time the request returns, so the reply is then ignored.
      if (activity.isFinishing || activity.isDestroyed) {
        return@runOnUiThread
      }
      if (response.code in 200..299 && json != null) {
        val viewer = json.optJSONObject("viewer")
        // A missing, zero or negative expires_in_seconds becomes null rather than 0.
        val expiresInSeconds = json.optLong("expires_in_seconds", 0L).takeIf { it > 0L }
        // The typed username is used when the viewer has none.
        MainActivity.saveCloudSession(
          context = activity,
          token = json.optString("token"),
          username = viewer?.optString("username").orEmpty().ifBlank { username },
          role = viewer?.optString("role").orEmpty(),
          deviceId = viewer?.optString("device_id").orEmpty(),
          displayName = viewer?.optString("display_name").orEmpty(),
          expiresInSeconds = expiresInSeconds
        )
        activity.saveCloudServiceConfigFromViewer(viewer, username)
        MainActivity.saveCloudPassword(activity, password)
        Snackbar.make(activity.binding.root, R.string.cloud_signed_in, Snackbar.LENGTH_SHORT).show()
        activity.onCloudAccessGranted()
      } else {
        // The error text prefers the JSON error field, then the response's own error, then a
        // generic string.
        val error = json?.optString("error").orEmpty().ifBlank { response.errorMessage ?: activity.getString(R.string.command_failed_generic) }
        Snackbar.make(activity.binding.root, activity.getString(R.string.command_failed, error), Snackbar.LENGTH_LONG).show()
        if (forceAppAccess) {
          // Posted to the root view's queue, so the dialog reopens with app access required after
          // this callback finishes.
          activity.binding.root.post { activity.showCloudAuthDialog(requireAppAccess = true) }
        }
      }
    }
  }
}
