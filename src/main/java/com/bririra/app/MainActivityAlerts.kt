/*
 * Turns the alerts array of a cloud state answer into list items and shows them in several places:
 * a filterable list, a count and badge, a card for the first danger alert, and a phone
 * notification for dry-run and leak alerts. cloudAlertItems does the mapping and ordering, and
 * every other function here reads alerts through it. The severity filter is kept in
 * cloudAlertSeverityFilter; the toggle sets it and renderCloudAlerts reads it. The notification is
 * de-duplicated by a key stored in shared preferences, so it fires once per distinct set of
 * critical alerts across refreshes.
 */
package com.bririra.app

import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject

// Cloud alerts: the list and its filter, the badge, the critical card and notification.

private const val TANK_ALERTS_CHANNEL_ID = "tank_alerts"
/**
 * Every critical notification uses this id, so a new one replaces any still shown.
 */
private const val CRITICAL_ALERT_NOTIFICATION_ID = 1301
/**
 * Holds the key of the critical set last notified. It is removed when no critical alert remains.
 */
private const val PREF_CRITICAL_ALERT_KEY = "pref_critical_alert_notification_key"

/** Titles for the alert codes the cloud sends; other codes keep the cloud's own title. */
private val CLOUD_ALERT_TITLES = mapOf(
    "dry_run" to R.string.cloud_alert_dry_run_active,
    "low_threshold" to R.string.cloud_alert_low_threshold_triggered,
    "overflow_threshold" to R.string.cloud_alert_overflow_threshold_triggered,
    "sensor_fault" to R.string.cloud_alert_title_sensor_fault,
    "sensor_attention" to R.string.cloud_alert_sensor_attention,
    "drip" to R.string.cloud_alert_drip_active,
    "slow_leak" to R.string.cloud_alert_slow_leak_active,
    "pipe_leak" to R.string.cloud_alert_pipe_leak_active,
    "telemetry_stale" to R.string.cloud_alert_title_telemetry_stale,
    "device_offline" to R.string.cloud_alert_title_device_offline,
    "relay_failure" to R.string.cloud_alert_title_relay_failure,
)

/** The alerts of a cloud state answer, danger ones first. */
internal fun MainActivity.cloudAlertItems(cloudSection: JSONObject?): List<MainActivity.DashboardListItem> {
    // sortedBy is stable, so danger alerts come first and each group keeps the cloud's order.
    // Every other severity, including "warning" and unknown values, sorts together after danger.
    return cloudSection?.optJSONArray("alerts").objects().map { alert ->
        val code = alert.optString("code")
        // A blank severity becomes "warning", so the alert appears under the warning filter and is
        // colored as a warning.
        MainActivity.DashboardListItem(
            title = CLOUD_ALERT_TITLES[code]?.let { getString(it) } ?: alert.optString("title"),
            detail = alert.optString("detail"),
            severity = alert.optString("severity").ifBlank { "warning" },
            code = code,
        )
    }.sortedBy { if (it.severity == "danger") 0 else 1 }
}

fun MainActivity.currentCloudAlerts(): List<MainActivity.DashboardListItem> = cloudAlertItems(cloudState.cloudSection)

/** Dry runs and leaks raise a phone notification. */
private fun isCriticalCloudAlert(item: MainActivity.DashboardListItem): Boolean =
    item.code == "dry_run" || item.code.contains("leak")

fun MainActivity.setupCloudAlertFilterToggle() {
    // The default check is made before the listener is added, so it does not trigger a render.
    binding.cloudServiceAlertFilterToggle.check(binding.cloudAlertFilterAllButton.id)
    // The listener also fires when a button is unchecked. Only the newly checked button changes
    // the filter.
    binding.cloudServiceAlertFilterToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
        if (!isChecked) return@addOnButtonCheckedListener
        // Any other checked button, including the all button, clears the filter.
        cloudAlertSeverityFilter = when (checkedId) {
            binding.cloudAlertFilterDangerButton.id -> "danger"
            binding.cloudAlertFilterWarningButton.id -> "warning"
            else -> null
        }
        renderCloudAlerts()
    }
}

fun MainActivity.criticalCloudAlertNotificationKey(alerts: List<MainActivity.DashboardListItem>): String {
    // Sorting by code makes the key independent of the order in which the cloud sends alerts, so a
    // reordered answer does not notify again.
    val sorted = alerts.sortedBy { it.code }
    val alertHeadlines = sorted.joinToString(separator = "|", transform = MainActivityCriticalCloudAlertNotificationKeyAlertHeadlinesClosure)
    // The key is the code-derived part and the headline part joined by "::". Each part is a
    // "|"-separated list over the same sorted alerts.
    return sorted.joinToString(separator = "|", transform = MainActivityCriticalCloudAlertNotificationKeyClosure) + "::" + alertHeadlines
}

/** Posts one notification per distinct set of critical alerts; a set that clears and returns notifies again. */
fun MainActivity.maybeNotifyCriticalCloudAlert(cloudSection: JSONObject?) {
    // A missing section leaves the stored key alone, so such an answer neither clears the key nor
    // notifies.
    if (cloudSection == null) return
    val prefs = MainActivity.prefs(this)
    // filter keeps the danger-first order of cloudAlertItems, and that order decides which item
    // supplies the message below.
    val critical = cloudAlertItems(cloudSection).filter(::isCriticalCloudAlert)
    if (critical.isEmpty()) {
        // Clearing the key means the same set notifies again if it comes back later.
        prefs.edit().remove(PREF_CRITICAL_ALERT_KEY).apply()
        return
    }
    val key = criticalCloudAlertNotificationKey(critical)
    // Same key as last time: this set was already notified, so nothing is posted.
    if (prefs.getString(PREF_CRITICAL_ALERT_KEY, null) == key) return
    // The key is saved before posting, so a repeat call with the same set returns at the check
    // above.
    prefs.edit().putString(PREF_CRITICAL_ALERT_KEY, key).apply()
    val manager = NotificationManagerCompat.from(this)
    // The channel is registered on every call that gets this far, so it exists before notify uses
    // its id.
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(TANK_ALERTS_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName(getString(R.string.notification_channel_tank_alerts))
            .setDescription(getString(R.string.notification_channel_tank_alerts_description))
            .build()
    )
    // A dry run anywhere in the set takes the fixed dry-run message. Otherwise the message is the
    // first critical item's detail, or its title when the detail is blank.
    val message = if (critical.any { it.code == "dry_run" }) {
        getString(R.string.notification_dry_run_message)
    } else {
        critical.first().let { it.detail.ifBlank { it.title } }
    }
    manager.notify(
        CRITICAL_ALERT_NOTIFICATION_ID,
        NotificationCompat.Builder(this, TANK_ALERTS_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_dashboard_alert)
            .setContentTitle(getString(R.string.notification_tank_alert_title))
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
    )
}

/** cloudServiceAlertsCard, badge, criticalAlertCard. Called by renderSelectedMode. */
fun MainActivity.renderCloudAlerts() {
    val section = cloudState.cloudSection
    val alerts = cloudAlertItems(section)
    // With no section the count shows a placeholder instead of 0, so "no data" is told apart from
    // "no alerts".
    binding.cloudServiceAlertCountMetricValue.text =
        if (section == null) getString(R.string.metric_placeholder) else alerts.size.toString()
    // The badge counts all alerts regardless of the filter and is hidden when there are none.
    binding.notificationBadgeValue.text = getString(R.string.notification_alert_badge_format, alerts.size)
    setVisibilityIfChanged(binding.notificationBadgeValue, if (alerts.isEmpty()) View.GONE else View.VISIBLE)

    val filter = cloudAlertSeverityFilter
    // A null filter shows every alert. Otherwise the severity must match exactly.
    val shown = alerts.filter { filter == null || it.severity == filter }
    val deviceId = section?.optString("device_id").orEmpty()
    val container = binding.cloudActiveAlertsContainer
    // The list is rebuilt from scratch on every render.
    container.removeAllViews()
    // The empty message names the active filter, so an empty danger view is not read as having no
    // alerts at all.
    if (shown.isEmpty()) {
        container.addView(TextView(this).apply {
            setText(
                when (filter) {
                    "danger" -> R.string.cloud_no_danger_alerts
                    "warning" -> R.string.cloud_no_warning_alerts
                    else -> R.string.cloud_no_alerts
                }
            )
        })
    }
    val padding = (6 * resources.displayMetrics.density).toInt()
    shown.forEach { item ->
        container.addView(TextView(this).apply {
            // Each row joins title, detail and device line with newlines and leaves out blank
            // parts. The device line is dropped when the answer has no device id.
            text = listOf(
                item.title,
                item.detail,
                if (deviceId.isBlank()) "" else getString(R.string.cloud_alert_device_format, deviceId),
            ).filter { it.isNotBlank() }.joinToString(separator = "\n")
            setTextColor(
                ContextCompat.getColor(
                    this@renderCloudAlerts,
                    if (item.severity == "danger") R.color.status_bad_fg else R.color.status_warn_fg
                )
            )
            setPadding(0, padding, 0, padding)
        })
    }
    // Uses the unfiltered list. Because danger items sort first, this picks the first item
    // whenever a danger alert exists, even while the filter shows only warnings.
    renderCriticalAlertCard(alerts.firstOrNull { it.severity == "danger" }, section)
}

/** criticalAlertCard for the most severe alert; hidden while no danger alert is active. */
private fun MainActivity.renderCriticalAlertCard(critical: MainActivity.DashboardListItem?, section: JSONObject?) {
    // The card is hidden, and its texts left as they were, while no danger alert is active.
    setVisibilityIfChanged(binding.criticalAlertCard, if (critical == null) View.GONE else View.VISIBLE)
    if (critical == null) return
    // pump_on counts only when it is present and true. A missing state object counts as off.
    val pumpOn = section?.optJSONObject("state")?.optBoolean("pump_on") == true
    val dryRun = critical.code == "dry_run"
    // Title and message each pick one of four texts from dry run and pump state, with dry run
    // while pumping checked first. A pipe_leak danger with pump_on true gets the running alert
    // title and message.
    binding.criticalAlertTitle.setText(
        when {
            dryRun && pumpOn -> R.string.dashboard_critical_dry_run_running_title
            dryRun -> R.string.dashboard_critical_dry_run_title
            pumpOn -> R.string.dashboard_critical_alert_running_title
            else -> R.string.dashboard_critical_alert_title
        }
    )
    binding.criticalAlertMessage.setText(
        when {
            dryRun && pumpOn -> R.string.dashboard_critical_dry_run_running_message
            dryRun -> R.string.dashboard_critical_dry_run_message
            pumpOn -> R.string.dashboard_critical_alert_running_message
            else -> R.string.dashboard_critical_alert_message
        }
    )
    // A dry run gets a fixed reason. Other alerts show "title: detail", or just one of them when
    // the other is blank.
    binding.criticalAlertReason.text = getString(
        R.string.dashboard_critical_alert_reason,
        if (dryRun) getString(R.string.dashboard_critical_dry_run_reason)
        else listOf(critical.title, critical.detail).filter { it.isNotBlank() }.joinToString(separator = ": ")
    )
    // Confidence is read again from the raw alert JSON, matched by code. The first alert with that
    // code wins.
    val confidence = section?.optJSONArray("alerts").objects()
        .firstOrNull { it.optString("code") == critical.code }
        ?.takeIf { it.has("confidence") }?.optInt("confidence")
    // A missing confidence key hides the line instead of showing 0.
    binding.criticalAlertConfidence.text =
        confidence?.let { getString(R.string.dashboard_critical_alert_confidence, it) }.orEmpty()
    setVisibilityIfChanged(binding.criticalAlertConfidence, if (confidence == null) View.GONE else View.VISIBLE)
}
