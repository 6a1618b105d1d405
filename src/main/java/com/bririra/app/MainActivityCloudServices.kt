package com.bririra.app

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.LinearLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import kotlin.concurrent.thread

// Cloud service settings editor.

fun MainActivity.showCloudServiceConfigEditor() {
    if (!isCloudSignedIn()) {
        showCloudAuthDialog(requireAppAccess = false)
        return
    }
    val deviceId = MainActivity.getSavedCloudDeviceId(this)
    if (deviceId.isBlank()) {
        Snackbar.make(binding.root, R.string.cloud_service_settings_device_missing, Snackbar.LENGTH_LONG).show()
        return
    }
    val config = loadSavedCloudServiceConfig() ?: MainActivity.CloudServiceConfig()
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (20 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, 0)
    }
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
            MainActivityLambda51(monitoringBox, aiBox, deviceId, cloudBox, buzzerBox, ledBox, slaveBox, this)
        )
        .setNegativeButton(R.string.cancel, null)
        .show()
}

fun MainActivity.Companion.onScanFilterDialogClick(
    firstBox: CheckBox,
    secondBox: CheckBox,
    label: String,
    thirdBox: CheckBox,
    fourthBox: CheckBox,
    fifthBox: CheckBox,
    sixthBox: CheckBox,
    activity: MainActivity,
    dialog: DialogInterface,
    which: Int,
) {
    val services = MainActivity.CloudServiceConfig(
        monitoring = firstBox.isChecked,
        ai = secondBox.isChecked,
        cloud = thirdBox.isChecked,
        buzzer = fourthBox.isChecked,
        led = fifthBox.isChecked,
        slave = sixthBox.isChecked,
    ).servicesJson()
    val requestBody = JSONObject().put("device_id", label).put("services", services).toString()
    thread(block = MainActivityShowCloudServiceConfigEditorClosure3x1(activity, requestBody))
}

/** cloudServiceViewCard / cloudServiceViewHint. Called by renderSelectedMode. */
fun MainActivity.renderCloudServiceView() {
    if (!isCloudSignedIn()) {
        binding.cloudServiceViewHint.setText(R.string.cloud_sign_in_required_hint)
        return
    }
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
    val enabled = services.filter { it.second }.map { getString(it.first) }
    val mode = when (enabled.size) {
        services.size -> R.string.cloud_service_settings_mode_full
        0 -> R.string.cloud_service_settings_mode_off
        else -> R.string.cloud_service_settings_mode_basic
    }
    binding.cloudServiceViewHint.text = getString(
        R.string.cloud_service_settings_live_format,
        getString(mode),
        enabled.joinToString(", ").ifBlank { getString(R.string.metric_placeholder) },
    )
}
