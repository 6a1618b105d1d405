/*
 * Edits the cloud's alert preferences (low and overflow tank-level thresholds, plus the leak and
 * system alert switches) from either the card in the activity layout or a dialog built in code.
 * Both are filled from the "alert_preferences" object of the cloud section. Both paths read their
 * fields and pass them to saveAlertPreferences. It validates them, posts them as JSON on a
 * background thread and returns to the UI thread for the result. Only on success does it call the
 * caller's onSaved and then refreshStatuses. renderAlertPreferences also lists the detail text for
 * each current cloud alert whose code the preferences cover.
 */
package com.bririra.app

import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

// Alert preferences: tank-level thresholds and alert switches.

/** What each alert the preferences let through means, by alert code. */
private val ALERT_PREFERENCE_DETAILS = mapOf(
    "low_threshold" to R.string.cloud_alert_low_threshold_detail,
    "overflow_threshold" to R.string.cloud_alert_overflow_threshold_detail,
    "dry_run" to R.string.cloud_alert_dry_run_detail,
    "sensor_fault" to R.string.cloud_alert_sensor_attention_detail,
    "sensor_attention" to R.string.cloud_alert_sensor_attention_detail,
    "telemetry_stale" to R.string.cloud_alert_telemetry_stale_detail,
    "drip" to R.string.cloud_alert_drip_detail,
    "slow_leak" to R.string.cloud_alert_slow_leak_detail,
    "pipe_leak" to R.string.cloud_alert_pipe_leak_detail,
)

/**
 * Reads the card's inputs. A null text becomes an empty string, which then fails validation
 * instead of throwing.
 */
fun MainActivity.saveAlertPreferencesFromCard() {
    saveAlertPreferences(
        low = binding.cloudLowThresholdInput.text?.toString().orEmpty(),
        overflow = binding.cloudOverflowThresholdInput.text?.toString().orEmpty(),
        leakAlerts = binding.cloudLeakAlertsSwitch.isChecked,
        systemAlerts = binding.cloudSystemAlertsSwitch.isChecked,
        onSaved = MainActivityBuildAlertThresholdSettingsViewClosure,
    )
}

/** Thresholds must be whole numbers 0–100 with low below overflow; then they go to the cloud with the switches. */
private fun MainActivity.saveAlertPreferences(
    low: String,
    overflow: String,
    leakAlerts: Boolean,
    systemAlerts: Boolean,
    onSaved: () -> Unit,
) {
    // Blank, non-numeric or out-of-range text gives null. Surrounding spaces are trimmed, so " 15
    // " passes as 15, while "101" or "-1" fail.
    val lowThreshold = low.trim().toIntOrNull()?.takeIf { it in 0..100 }
    val overflowThreshold = overflow.trim().toIntOrNull()?.takeIf { it in 0..100 }
    // Low must be strictly below overflow: 20 and 90 pass, but 90 and 20 or 50 and 50 are refused
    // with a snackbar and nothing is sent.
    if (lowThreshold == null || overflowThreshold == null || lowThreshold >= overflowThreshold) {
        Snackbar.make(binding.root, R.string.cloud_alert_preferences_invalid, Snackbar.LENGTH_LONG).show()
        return
    }
    // The device id comes from saved settings, not from the form.
    val body = JSONObject()
        .put("device_id", MainActivity.getSavedCloudDeviceId(this))
        .put("low_threshold", lowThreshold)
        .put("overflow_threshold", overflowThreshold)
        .put("leak_alerts", leakAlerts)
        .put("system_alerts", systemAlerts)
        .toString()
    // The request runs off the main thread, and everything that touches views goes back through
    // runOnUiThread.
    thread {
        val response = performCloudAuthenticatedRequest(
            url = buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/device/alert-preferences"),
            method = "POST",
            body = body,
            headers = mapOf("Content-Type" to "application/json"),
        )
        runOnUiThread {
            // Any 2xx code counts as saved. Otherwise the server's error message is shown, or the
            // HTTP code when it sent none.
            if (response.code in 200..299) {
                Snackbar.make(binding.root, R.string.cloud_alert_preferences_saved, Snackbar.LENGTH_LONG).show()
                // onSaved runs before refreshStatuses and only on success, so a failed save leaves
                // the form as typed.
                onSaved()
                refreshStatuses()
            } else {
                Snackbar.make(
                    binding.root,
                    response.errorMessage ?: getString(R.string.http_error_format, response.code),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }
}

fun MainActivity.showAlertPreferencesDialog() {
    // The save callback is created while the view is built, before the dialog exists. The
    // reference is filled right after create and before show, so by the time any save completes
    // the callback's handle points at the dialog.
    val dialogRef = AtomicReference<AlertDialog?>()
    val dialog = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.cloud_alert_preferences)
        .setView(buildAlertThresholdSettingsView(onSaved = MainActivityShowAlertPreferencesDialogClosure(dialogRef)))
        .setNegativeButton(R.string.cancel, null)
        .create()
    dialogRef.set(dialog)
    dialog.show()
}

/** The thresholds and switches, filled from the cloud's saved preferences, with a save button. */
fun MainActivity.buildAlertThresholdSettingsView(onSaved: () -> Unit): View {
    val preferences = cloudState.cloudSection?.optJSONObject("alert_preferences")
    // 20 dp in pixels. At density 2.0 that is 40 px on the sides and 20 px on top.
    val padding = (20 * resources.displayMetrics.density).toInt()
    val container = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(padding, padding / 2, padding, 0)
    }
    // Each helper adds its view to the container as a side effect, so the order of the calls below
    // sets the on-screen order.
    fun input(labelRes: Int, key: String) = TextInputEditText(this).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // A threshold is prefilled only when the saved object has that key. Otherwise the field
        // stays empty, and saving it as is fails validation.
        preferences?.takeIf { it.has(key) }?.let { setText(it.optInt(key).toString()) }
        val layout = TextInputLayout(this@buildAlertThresholdSettingsView)
        layout.hint = getString(labelRes)
        layout.addView(this)
        container.addView(layout)
    }
    fun switch(labelRes: Int, key: String) = SwitchMaterial(this).apply {
        setText(labelRes)
        // A switch defaults to on when there are no saved preferences or the key is missing.
        isChecked = preferences?.optBoolean(key, true) ?: true
        container.addView(this)
    }
    val lowInput = input(R.string.cloud_alert_low_threshold_label, "low_threshold")
    val overflowInput = input(R.string.cloud_alert_overflow_threshold_label, "overflow_threshold")
    val leakSwitch = switch(R.string.cloud_alert_leak_toggle, "leak_alerts")
    val systemSwitch = switch(R.string.cloud_alert_system_toggle, "system_alerts")
    // The button reads the four views at click time, so it saves whatever the user has typed by
    // then.
    container.addView(MaterialButton(this).apply {
        setText(R.string.cloud_alert_preferences_save)
        setOnClickListener {
            saveAlertPreferences(
                low = lowInput.text?.toString().orEmpty(),
                overflow = overflowInput.text?.toString().orEmpty(),
                leakAlerts = leakSwitch.isChecked,
                systemAlerts = systemSwitch.isChecked,
                onSaved = onSaved,
            )
        }
    })
    return container
}

/** cloudAlertPreferencesCard and its summary/matches. Called by renderSelectedMode. */
fun MainActivity.renderAlertPreferences() {
    // Without saved preferences the card keeps whatever it already shows.
    val preferences = cloudState.cloudSection?.optJSONObject("alert_preferences") ?: return
    // optInt gives 0 for a missing or non-numeric key, so the summary then reads 0.
    val low = preferences.optInt("low_threshold")
    val overflow = preferences.optInt("overflow_threshold")
    // Fill the inputs only when the saved preferences change, so a refresh does not undo typing.
    if (binding.cloudAlertPreferencesCard.tag != preferences.toString()) {
        // The tag holds the JSON text of the preferences last written into the inputs.
        binding.cloudAlertPreferencesCard.tag = preferences.toString()
        binding.cloudLowThresholdInput.setText(low.toString())
        binding.cloudOverflowThresholdInput.setText(overflow.toString())
        binding.cloudLeakAlertsSwitch.isChecked = preferences.optBoolean("leak_alerts", true)
        binding.cloudSystemAlertsSwitch.isChecked = preferences.optBoolean("system_alerts", true)
    }
    binding.cloudAlertPreferencesSummaryValue.text =
        getString(R.string.cloud_alert_preferences_threshold_summary, low, overflow)
    // Codes not in the map, such as device_offline or relay_failure, are dropped. sensor_fault and
    // sensor_attention share one detail text.
    val matches = currentCloudAlerts().mapNotNull { ALERT_PREFERENCE_DETAILS[it.code] }
    val container = binding.cloudAlertPreferenceMatchesContainer
    // Cleared on every render so that repeated refreshes do not stack rows.
    container.removeAllViews()
    container.addView(TextView(this).apply {
        // The first row is a header: a no-match message, or the count of matched details.
        text = if (matches.isEmpty()) {
            getString(R.string.cloud_alert_preferences_no_matches)
        } else {
            getString(R.string.cloud_alert_preferences_match_count, matches.size)
        }
    })
    matches.forEach { detail -> container.addView(TextView(this).apply { setText(detail) }) }
}
