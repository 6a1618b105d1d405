/*
 * Extension functions on MainActivity drive the customer support card. renderCustomerSupport
 * chooses which title and message to show, if any, from local and cloud state, and labels the
 * primary button to match sign-in. Pressing that button either refreshes statuses or opens cloud
 * sign-in. The other actions copy the current device id or start an e-mail whose body joins the
 * device info lines with the current alert titles.
 */
package com.bririra.app

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.material.snackbar.Snackbar

// Customer support card and the support e-mail.

fun MainActivity.onCustomerSupportPrimaryClick() {
    // This matches the label set in renderCustomerSupport: signed in shows retry, otherwise
    // customer login.
    if (isCloudSignedIn()) refreshStatuses() else showCloudAuthDialog(requireAppAccess = false)
}

fun MainActivity.copyDeviceIdToClipboard() {
    val deviceId = currentDeviceId()
    // A blank id only shows a message, and the clipboard is left untouched.
    if (deviceId.isBlank()) {
        Snackbar.make(binding.root, R.string.customer_support_no_device_id, Snackbar.LENGTH_LONG).show()
        return
    }
    getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText(getString(R.string.customer_support_copy_device_id), deviceId))
    Snackbar.make(binding.root, R.string.customer_support_device_id_copied, Snackbar.LENGTH_SHORT).show()
}

fun MainActivity.sendSupportEmail() {
    // ACTION_SENDTO with a mailto URI limits handlers to e-mail apps. The same address is also
    // passed as EXTRA_EMAIL.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.local_support_email), null))
        .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.local_support_email)))
        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.local_support_subject))
        .putExtra(Intent.EXTRA_TEXT, buildSupportEmailBody())
    // If no app handles mailto, startActivity throws ActivityNotFoundException, and this shows a
    // snackbar instead of crashing.
    try {
        startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        Snackbar.make(binding.root, R.string.local_support_no_email_app, Snackbar.LENGTH_LONG).show()
    }
}

/** App version, connection state, device id, firmware version and the current alert titles. */
fun MainActivity.buildSupportEmailBody(): String {
    val alerts = currentCloudAlerts()
    // With no alerts, the no-alerts string stands in for the list, so the alerts section always
    // has a line.
    val alertLines = if (alerts.isEmpty()) {
        getString(R.string.cloud_no_alerts)
    } else {
        alerts.joinToString(separator = "\n", transform = MainActivityBuildSupportEmailBodyAlertsClosure)
    }
    // The empty string puts a blank line between the device info block and the alerts heading.
    return (deviceInfoLines() + listOf("", getString(R.string.cloud_service_alerts_title) + ":", alertLines))
        .joinToString(separator = "\n")
}

/** customerSupportCard. Called by renderSelectedMode. */
fun MainActivity.renderCustomerSupport() {
    val signedIn = isCloudSignedIn()
    val hasLocalUrl = MainActivity.getSavedLocalUrl(this).isNotBlank()
    // The first matching case wins. For example, a signed-in user who has a local URL, an
    // unreachable device and cloud maintenance sees the maintenance text.
    val texts = when {
        !hasLocalUrl && !signedIn ->
            R.string.customer_support_getting_started_title to R.string.customer_support_getting_started_message
        cloudState.cloudSection?.optBoolean("maintenance") == true ->
            R.string.customer_support_maintenance_title to R.string.customer_support_maintenance_message
        // A null localState does not count as unreachable; only an explicit false does.
        hasLocalUrl && localState?.reachable == false ->
            R.string.customer_support_local_issue_title to R.string.customer_support_local_issue_message
        signedIn && cloudState.errorMessage != null ->
            R.string.customer_support_cloud_issue_title to R.string.customer_support_cloud_issue_message
        else -> null
    }
    setVisibilityIfChanged(binding.customerSupportCard, if (texts == null) View.GONE else View.VISIBLE)
    // When no case applies, the card is hidden and its texts are left as they were.
    texts ?: return
    binding.customerSupportTitle.setText(texts.first)
    binding.customerSupportMessage.setText(texts.second)
    binding.customerSupportPrimaryButton.setText(
        if (signedIn) R.string.customer_support_retry else R.string.customer_support_customer_login
    )
}
