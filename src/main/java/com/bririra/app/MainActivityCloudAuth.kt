/*
 * Handles cloud sign-in and sign-out for MainActivity. When no cloud token is saved, the sign-in
 * button opens a credentials dialog. When a token is saved, it clears the session and the saved
 * password and re-renders the dashboard. The dialog checks both fields before it closes, then
 * hands them to a login on a background thread, and requireAppAccess decides whether the user may
 * cancel. The account pill and the button text follow whether a non-blank cloud token is saved.
 */
package com.bririra.app

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import kotlin.concurrent.thread

// Cloud sign-in and sign-out.

internal fun MainActivity.isCloudSignedIn(): Boolean = MainActivity.getSavedCloudToken(this).isNotBlank()

fun MainActivity.onSignInButtonClick() {
    if (!isCloudSignedIn()) {
        showCloudAuthDialog(requireAppAccess = false)
        return
    }
    MainActivity.clearCloudSession(this, redirectToLogin = false)
    MainActivity.saveCloudPassword(this, "")
    // Resetting cloudState drops any cloud section already fetched, so the re-render below no
    // longer shows cloud data.
    cloudState = MainActivity.CloudStateResult(signedIn = false)
    Snackbar.make(binding.root, R.string.cloud_signed_out, Snackbar.LENGTH_SHORT).show()
    renderSelectedMode()
}

fun MainActivity.showCloudAuthDialog(requireAppAccess: Boolean) {
    // 20 dp converted to pixels; half of it is used as top spacing here and in the container.
    val padding = (20 * resources.displayMetrics.density).toInt()
    val usernameInput = EditText(this).apply {
        hint = getString(R.string.cloud_username_hint)
        inputType = InputType.TYPE_CLASS_TEXT
    }
    val passwordInput = EditText(this).apply {
        hint = getString(R.string.cloud_password_hint)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    val forgotPasswordLink = TextView(this).apply {
        text = getString(R.string.cloud_forgot_password)
        setPadding(0, padding / 2, 0, 0)
        setOnClickListener { openCloudPasswordPage() }
    }
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding / 2, padding, 0)
        addView(usernameInput)
        addView(passwordInput)
        addView(forgotPasswordLink)
    }
    val builder = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.cloud_sign_in)
        .setMessage(R.string.cloud_sign_in_prompt)
        .setView(container)
        .setCancelable(!requireAppAccess)
        .setPositiveButton(R.string.cloud_sign_in, null)
    if (!requireAppAccess) {
        builder.setNegativeButton(R.string.cancel, null)
    }
    val dialog = builder.create()
    dialog.setCanceledOnTouchOutside(!requireAppAccess)
    // The positive button only exists once the dialog is shown, which is why its handler is
    // attached here.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The username is trimmed but the password is kept exactly as typed; a blank username
            // is flagged before a blank password.
            val username = usernameInput.text.toString().trim()
            val password = passwordInput.text.toString()
            val emptyField = if (username.isBlank()) usernameInput else if (password.isBlank()) passwordInput else null
            if (emptyField != null) {
                emptyField.error = getString(R.string.cloud_credentials_required)
                return@setOnClickListener
            }
            dialog.dismiss()
            performCloudLogin(username, password, forceAppAccess = requireAppAccess)
        }
    }
    dialog.show()
}

fun MainActivity.performCloudLogin(username: String, password: String, forceAppAccess: Boolean) {
    // The login runs on a new thread so its network work stays off the UI thread.
    thread(block = MainActivityPerformCloudLoginClosure(username, password, this, forceAppAccess))
}

fun MainActivity.onCloudAccessGranted() {
    // Once access is granted, the account texts are redrawn and a status refresh is started.
    renderCloudAccount()
    refreshStatuses()
}

fun MainActivity.saveCloudServiceConfigFromViewer(viewer: JSONObject?, username: String) {
    // Returns without saving when the viewer or its services object is missing.
    val services = viewer?.optJSONObject("services") ?: return
    parseCloudServiceConfig(services)?.let { saveCloudServiceConfig(it) }
}

fun MainActivity.openCloudPasswordPage() {
    // Opens the account password page in WebViewActivity, marked as not local.
    startActivity(
        Intent(this, WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_URL, buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "account/password"))
            .putExtra(WebViewActivity.EXTRA_IS_LOCAL, false)
            .putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.cloud_password_shortcut_title))
    )
}

/** Signed-in texts: cloudViewerPill, signInButton. Called by renderSelectedMode. */
fun MainActivity.renderCloudAccount() {
    val signedIn = isCloudSignedIn()
    binding.cloudViewerPill.text = if (signedIn) {
        // The shown name falls back from display name to username to a default text, skipping each
        // blank one.
        MainActivity.getSavedCloudDisplayName(this)
            .ifBlank { MainActivity.getSavedCloudUsername(this) }
            .ifBlank { getString(R.string.cloud_signed_in_default) }
    } else {
        getString(R.string.not_signed_in_yet)
    }
    // The pill is visible both signed in and signed out; only its text changes.
    setVisibilityIfChanged(binding.cloudViewerPill, View.VISIBLE)
    binding.signInButton.setText(if (signedIn) R.string.sign_out else R.string.cloud_sign_in)
}
