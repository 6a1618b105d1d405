/*
 * Lets a signed-in user edit which cloud services run on their device, and shows the cloud's view
 * of that device. The editor fills six checkboxes from the saved configuration. On Save, it hands
 * the chosen flags and the device id, as a JSON body, to a background thread. Both render
 * functions read cloudState, which refreshes fill in, and the service view falls back to the saved
 * configuration. renderCloudDeviceStatus rebuilds its audit list from scratch each time, so it can
 * run on every dashboard render.
 */
package com.bririra.app

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.util.Date
import kotlin.concurrent.thread

// Cloud service settings editor, and the cloud's view of the device.

fun MainActivity.showCloudServiceConfigEditor() {
    // When signed out, the sign-in dialog opens instead; the editor also needs a saved device id.
    if (!isCloudSignedIn()) {
        showCloudAuthDialog(requireAppAccess = false)
        return
    }
    val deviceId = MainActivity.getSavedCloudDeviceId(this)
    if (deviceId.isBlank()) {
        Snackbar.make(binding.root, R.string.cloud_service_settings_device_missing, Snackbar.LENGTH_LONG).show()
        return
    }
    // With nothing saved, the boxes start from CloudServiceConfig's defaults.
    val config = loadSavedCloudServiceConfig() ?: MainActivity.CloudServiceConfig()
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (20 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, 0)
    }
    // Each call adds its box to the container, so the dialog lists the boxes in the order of the
    // calls below.
    fun box(labelRes: Int, checked: Boolean) = CheckBox(this).apply {
        setText(labelRes)
        isChecked = checked
        container.addView(this)
    }
    val monitoringBox = box(R.string.cloud_service_settings_monitoring, config.monitoring)
    val aiBox = box(R.string.cloud_service_settings_ai, config.ai)
    val cloudBox = box(R.string.cloud_service_settings_cloud, config.cloud)
    val buzzerBox = box(R.string.cloud_service_settings_buzzer, config.buzzer)
    val ledBox = box(R.string.cloud_service_settings_led, config.led)
    val slaveBox = box(R.string.cloud_service_settings_slave, config.slave)
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.cloud_service_settings_title)
        .setView(container)
        .setPositiveButton(
            R.string.save,
            MainActivityCloudServiceConfigSaveListener(monitoringBox, aiBox, deviceId, cloudBox, buzzerBox, ledBox, slaveBox, this)
        )
        .setNegativeButton(R.string.cancel, null)
        .show()
}

fun MainActivity.Companion.onCloudServiceConfigSaveClick(
    monitoringBox: CheckBox,
    aiBox: CheckBox,
    deviceId: String,
    cloudBox: CheckBox,
    buzzerBox: CheckBox,
    ledBox: CheckBox,
    slaveBox: CheckBox,
    activity: MainActivity,
    dialog: DialogInterface,
    which: Int,
) {
    // The six flags are read from the boxes at click time, not from the config the dialog opened
    // with.
    val services = MainActivity.CloudServiceConfig(
        monitoring = monitoringBox.isChecked,
        ai = aiBox.isChecked,
        cloud = cloudBox.isChecked,
        buzzer = buzzerBox.isChecked,
        led = ledBox.isChecked,
        slave = slaveBox.isChecked,
    ).servicesJson()
    // The body pairs the device id with the services object built above; the request itself runs
    // on its own thread.
    val requestBody = JSONObject().put("device_id", deviceId).put("services", services).toString()
    thread(block = MainActivityShowCloudServiceConfigEditorClosure(activity, requestBody))
}

/** cloudServiceViewCard / cloudServiceViewHint. Called by renderSelectedMode. */
fun MainActivity.renderCloudServiceView() {
    if (!isCloudSignedIn()) {
        binding.cloudServiceViewHint.setText(R.string.cloud_sign_in_required_hint)
        return
    }
    // The configuration from the latest cloud fetch wins over the saved one; with neither, a
    // loading hint shows.
    val config = cloudState.serviceConfig ?: loadSavedCloudServiceConfig()
    if (config == null) {
        binding.cloudServiceViewHint.setText(R.string.cloud_service_settings_loading)
        return
    }
    val services = listOf(
        R.string.cloud_service_settings_monitoring to config.monitoring,
        R.string.cloud_service_settings_ai to config.ai,
        R.string.cloud_service_settings_cloud to config.cloud,
        R.string.cloud_service_settings_buzzer to config.buzzer,
        R.string.cloud_service_settings_led to config.led,
        R.string.cloud_service_settings_slave to config.slave,
    )
    // Names of the enabled services, in list order.
    val enabled = services.filter { it.second }.map { getString(it.first) }
    // All six on gives full, none gives off, and anything in between gives basic; with only
    // monitoring, ai and cloud on, for example, the mode is basic and the list shows those three
    // names.
    val mode = when (enabled.size) {
        services.size -> R.string.cloud_service_settings_mode_full
        0 -> R.string.cloud_service_settings_mode_off
        else -> R.string.cloud_service_settings_mode_basic
    }
    // With no service enabled, the list part shows the metric placeholder.
    binding.cloudServiceViewHint.text = getString(
        R.string.cloud_service_settings_live_format,
        getString(mode),
        enabled.joinToString(", ").ifBlank { getString(R.string.metric_placeholder) },
    )
}

/** Home status, devices, relay queue, operator activity and feed from the cloud's device state. Called by renderSelectedMode. */
fun MainActivity.renderCloudDeviceStatus() {
    val section = cloudState.cloudSection
    val placeholder = getString(R.string.metric_placeholder)
    // Cleared on every render, including when no section is present, so audit lines never pile up
    // across renders.
    binding.cloudAuditContainer.removeAllViews()
    if (section == null) {
        // Without a cloud section, every field falls back to a default text or the placeholder, or
        // is emptied.
        binding.cloudHomeStatusValue.setText(R.string.cloud_home_status_default)
        listOf(binding.cloudDeviceValue, binding.cloudRegisteredDevicesValue, binding.cloudLatestDeviceValue, binding.cloudRelayQueueValue)
            .forEach { it.text = placeholder }
        listOf(binding.cloudHomeStatusHint, binding.cloudLatestDeviceMetaValue, binding.cloudFeedValue).forEach { it.text = "" }
        return
    }
    // A timestamp of zero or less, including a missing one, shows as the placeholder.
    fun seen(ms: Long) = if (ms > 0L) formatHeaderTimestamp(Date(ms)) else placeholder
    // Any action other than "on", including an empty one, shows as pump off.
    fun pump(action: String) = getString(if (action == "on") R.string.dashboard_pump_on else R.string.dashboard_pump_off)

    binding.cloudHomeStatusValue.text = getString(
        R.string.cloud_home_status,
        getString(if (section.optBoolean("online")) R.string.cloud_device_status_live else R.string.status_offline)
    )
    binding.cloudHomeStatusHint.text = labelled(R.string.cloud_last_update, seen(section.optLong("last_seen_ms")))
    binding.cloudDeviceValue.text = labelled(R.string.cloud_tank_device, section.optString("device_id").ifBlank { placeholder })

    val devices = section.optJSONArray("devices").objects()
    // The device seen most recently; null when the list is empty, which leaves the latest-device
    // value on the placeholder and its meta line empty.
    val latest = devices.maxByOrNull { it.optLong("last_seen_ms") }
    binding.cloudRegisteredDevicesValue.text =
        labelled(R.string.cloud_registered_devices, getString(R.string.cloud_device_count_format, devices.size))
    binding.cloudLatestDeviceValue.text = labelled(R.string.cloud_latest_device, latest?.optString("device_id") ?: placeholder)
    binding.cloudLatestDeviceMetaValue.text = latest?.let { labelled(R.string.cloud_last_update, seen(it.optLong("last_seen_ms"))) }.orEmpty()

    // Each queued entry becomes a pump label; a missing queue gives an empty list.
    val queued = section.optJSONArray("relay_queue")?.let { queue -> (0 until queue.length()).map { pump(queue.optString(it)) } }.orEmpty()
    // The count text comes first and then each item, all joined by " · "; two entries, for
    // example, give the count text for 2 followed by their two pump labels.
    binding.cloudRelayQueueValue.text = labelled(
        R.string.cloud_relay_queue,
        (listOf(getString(R.string.cloud_queue_count_format, queued.size)) + queued).joinToString(" · ")
    )

    // Each audit object becomes "username · pump label · time"; with none, a single no-audit line
    // follows the heading.
    val audit = section.optJSONArray("audit").objects()
        .map { "${it.optString("username")} · ${pump(it.optString("action"))} · ${seen(it.optLong("at_ms"))}" }
    (listOf(getString(R.string.cloud_recent_operator_activity)) + audit.ifEmpty { listOf(getString(R.string.cloud_no_audit)) })
        .forEach { line -> binding.cloudAuditContainer.addView(TextView(this).apply { text = line }) }

    // The feed: the latest reading the cloud holds, while its cloud-sync service is on.
    val state = section.optJSONObject("state")
    binding.cloudFeedValue.text = when {
        // Only a known configuration with cloud off shows the disabled text; an unknown
        // configuration still shows the feed.
        cloudState.serviceConfig?.cloud == false ->
            getString(R.string.cloud_feed_disabled_title) + "\n" + getString(R.string.cloud_feed_disabled_hint)
        // The feed's time comes from the section's last_seen_ms, not from a time inside state.
        state == null -> labelled(R.string.cloud_live_feed, getString(R.string.cloud_no_events))
        else -> labelled(
            R.string.cloud_live_feed,
            "${formatCloudNumber(state.optDouble("level_percent"))}% · ${pump(if (state.optBoolean("pump_on")) "on" else "off")}" +
                " · ${seen(section.optLong("last_seen_ms"))}"
        )
    }
}
