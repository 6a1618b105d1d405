/*
 * Refreshes and renders the dashboard. refreshStatuses runs at most one background refresh at a
 * time, remembers a request made meanwhile in refreshPending, and numbers each refresh with
 * refreshToken. The fetch helpers read the local controller's state through a cookie login and the
 * cloud's device state through the saved token, saving service settings and the local URL as they
 * go. renderSelectedMode then chooses local or cloud state from localState, cloudState, the
 * selected tab and the failure streak. It fills the dashboard views, reschedules the periodic
 * refresh and calls the other section renderers.
 */
package com.bririra.app

import android.icu.text.MeasureFormat
import android.icu.util.Measure
import android.icu.util.MeasureUnit
import android.net.Uri
import android.view.GestureDetector
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.roundToInt

// Dashboard refresh and rendering (refreshStatuses, renderSelectedMode and the members they call).

private const val PREF_CLOUD_SERVICE_CONFIG = "pref_cloud_service_config"
/**
 * A login counts as a session only when the first Set-Cookie pair in its answer starts with this
 * name.
 */
private const val SESSION_COOKIE_NAME = "swt_session"

/** A drop is brief while at most this many refreshes in a row failed... */
private const val BRIEF_DROP_MAX_FAILED_REFRESHES = 2

/** ...and the last good local state is younger than this. */
private const val BRIEF_DROP_MAX_AGE_MS = 60_000L
/**
 * Delay before the next periodic refresh, rescheduled on every render.
 */
private const val PERIODIC_REFRESH_MS = 30_000L
/**
 * Below this percentage a tank counts as low, for the main tank and the source tank alike.
 */
private const val LOW_LEVEL_PERCENT = 25.0
/**
 * Signal strength in dBm below which Wi-Fi counts as weak and lowers health to moderate.
 */
private const val WEAK_WIFI_RSSI = -70

fun MainActivity.refreshStatuses() {
    // Only one refresh runs at a time; a call during one just marks refreshPending, which is reset
    // when a new refresh actually starts.
    if (refreshInFlight) {
        refreshPending = true
        return
    }
    refreshInFlight = true
    refreshPending = false
    // The range is captured now, and the token is incremented before the thread starts, so each
    // refresh carries its own number.
    thread(block = MainActivityRefreshStatusesClosure(this, currentCloudAnalysisRange(), ++refreshToken))
}

/**
 * Null when the preference is absent or safeJsonObject yields no object.
 */
fun MainActivity.loadSavedCloudServiceConfig(): MainActivity.CloudServiceConfig? =
    parseCloudServiceConfig(safeJsonObject(MainActivity.prefs(this).getString(PREF_CLOUD_SERVICE_CONFIG, null)))

fun MainActivity.saveCloudServiceConfig(config: MainActivity.CloudServiceConfig) {
    // local_url is stored beside the service flags so that a later load restores it too.
    val json = config.servicesJson().put("local_url", config.localUrl)
    MainActivity.prefs(this).edit().putString(PREF_CLOUD_SERVICE_CONFIG, json.toString()).apply()
}

/** A `services` object (monitoring, ai, cloud, buzzer, led, slave, local_url); [localUrl] overrides its `local_url`. */
fun MainActivity.parseCloudServiceConfig(json: JSONObject?, localUrl: String? = null): MainActivity.CloudServiceConfig? {
    // Flags missing from the object keep CloudServiceConfig's defaults, and a missing local_url
    // becomes an empty string; the localUrl argument, when given, replaces it.
    json ?: return null
    val defaults = MainActivity.CloudServiceConfig()
    return MainActivity.CloudServiceConfig(
        localUrl = localUrl ?: json.optString("local_url"),
        monitoring = json.optBoolean("monitoring", defaults.monitoring),
        ai = json.optBoolean("ai", defaults.ai),
        cloud = json.optBoolean("cloud", defaults.cloud),
        buzzer = json.optBoolean("buzzer", defaults.buzzer),
        led = json.optBoolean("led", defaults.led),
        slave = json.optBoolean("slave", defaults.slave),
    )
}

/** GET `api/state` with the saved session cookie; on none or 401, `login` with each credential to try, then again. */
fun MainActivity.fetchLocalState(config: MainActivity.CloudServiceConfig?): MainActivity.LocalStateResult {
    // A saved local URL takes priority; the configuration's URL is only the fallback.
    val baseUrl = MainActivity.getSavedLocalUrl(this).ifBlank { config?.localUrl.orEmpty() }
    if (baseUrl.isBlank()) {
        return MainActivity.LocalStateResult(reachable = false, errorMessage = getString(R.string.local_shortcut_requires_url))
    }
    fun readState(cookie: String) =
        httpRequest(url = buildEndpointUrl(baseUrl, "api/state"), method = "GET", headers = mapOf("Cookie" to cookie))

    val savedCookie = MainActivity.getSavedLocalSessionCookie(this)
    // With no saved cookie, a made-up 401 enters the login loop without a first request.
    var response = if (savedCookie.isNotBlank()) readState(savedCookie) else MainActivity.HttpResponse(401, null, null)
    val credentials = MainActivity.getLocalAuthCredentialsToTry(this).iterator()
    // Credentials are tried in order until a response is not 401 or none are left.
    while (response.code == 401 && credentials.hasNext()) {
        val credential = credentials.next()
        val login = httpRequest(
            url = buildEndpointUrl(baseUrl, "login"),
            method = "POST",
            headers = mapOf("Content-Type" to "application/x-www-form-urlencoded"),
            body = "username=${URLEncoder.encode(credential.username, "UTF-8")}" +
                "&password=${URLEncoder.encode(credential.password, "UTF-8")}",
        )
        // Keeps only the name=value part before the first attribute, e.g. "swt_session=abc;
        // Path=/" becomes "swt_session=abc".
        val cookie = login.setCookie.orEmpty().substringBefore(';').trim()
        // A 2xx login with the session cookie saves the cookie, records the credential as verified
        // and reads the state again. Otherwise the login response becomes the result, so the loop
        // goes on only while logins answer 401.
        response = if (login.code in 200..299 && cookie.startsWith("$SESSION_COOKIE_NAME=")) {
            MainActivity.saveLocalSessionCookie(this, cookie)
            MainActivity.markLocalAuthVerified(this, credential.username, credential.password)
            readState(cookie)
        } else {
            login
        }
    }
    // A body counts as state only on a 2xx response that parses as a JSON object.
    val state = safeJsonObject(response.body)?.takeIf { response.code in 200..299 }
    // The latest good local state is kept for a later cloud sync.
    if (state != null) latestLocalSnapshotForCloudSync = state
    // A response code of 0 marks the controller as unreachable, and a final 401 marks the sign-in
    // as rejected.
    return MainActivity.LocalStateResult(
        reachable = response.code != 0,
        state = state,
        authRejected = response.code == 401,
        errorMessage = response.errorMessage,
    )
}

/** The cloud's `api/mobile/device/state` for the saved device over [range]; signed in only. */
fun MainActivity.fetchCloudState(range: MainActivity.CloudAnalysisRange): MainActivity.CloudStateResult {
    if (!isCloudSignedIn()) return MainActivity.CloudStateResult(signedIn = false)
    // A custom range sends its start and end in milliseconds; any other range sends a day count,
    // e.g. days=7.
    val span = if (range.isCustom) "from_ms=${range.customStartMs}&to_ms=${range.customEndMs}" else "days=${range.days}"
    val response = performCloudAuthenticatedRequest(
        url = buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/device/state") +
            "?device_id=${Uri.encode(MainActivity.getSavedCloudDeviceId(this))}&$span",
        method = "GET",
    )
    // Without a 2xx JSON body the result has no section, and signedIn is read again after the
    // request rather than assumed.
    val json = safeJsonObject(response.body)?.takeIf { response.code in 200..299 }
        ?: return MainActivity.CloudStateResult(signedIn = isCloudSignedIn(), errorMessage = response.errorMessage, range = range)
    val localUrl = json.optString("local_url")
    // Services are parsed together with the cloud's local_url and saved on every successful fetch.
    val config = parseCloudServiceConfig(json.optJSONObject("services"), localUrl)?.also { saveCloudServiceConfig(it) }
    // The cloud's URL only fills an empty saved local URL; it never replaces one.
    if (MainActivity.getSavedLocalUrl(this).isBlank() && localUrl.isNotBlank()) {
        MainActivity.saveLocalUrl(this, localUrl)
    }
    return MainActivity.CloudStateResult(signedIn = true, cloudSection = json, serviceConfig = config, range = range)
}

fun MainActivity.isLocalAvailable(local: MainActivity.LocalStateResult): Boolean = local.reachable && local.state != null

fun MainActivity.shouldAttemptCloudState(local: MainActivity.LocalStateResult): Boolean = isCloudSignedIn()

fun MainActivity.syncLocalSnapshotToCloud(snapshot: JSONObject): Boolean {
    val response = performCloudAuthenticatedRequest(
        url = buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/device/snapshot"),
        method = "POST",
        body = JSONObject().put("device_id", MainActivity.getSavedCloudDeviceId(this)).put("state", snapshot).toString(),
        headers = mapOf("Content-Type" to "application/json"),
    )
    // Success is any 2xx answer.
    return response.code in 200..299
}

/**
 * 24-hour hours and minutes in the default locale.
 */
fun MainActivity.formatHeaderTimestamp(date: Date): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

/**
 * Example: two failed refreshes with a last good state 45 s old keep the local view; a third
 * failure, or an age of 60 s, ends it.
 */
fun MainActivity.shouldKeepLocalDashboardDuringBriefDrop(): Boolean =
    lastGoodLocalState != null &&
        localFailureStreak <= BRIEF_DROP_MAX_FAILED_REFRESHES &&
        System.currentTimeMillis() - lastGoodLocalAtMs < BRIEF_DROP_MAX_AGE_MS

/** Keeps the previous cloud section when this refresh got none but the same signed-in session had one. */
fun MainActivity.preserveCloudInsightsDuringRefresh(cloud: MainActivity.CloudStateResult): MainActivity.CloudStateResult {
    val previous = cloudState
    // Example: a signed-in refresh whose request failed keeps the earlier section, and also the
    // earlier configuration when it brought none; after a sign-out nothing is carried over.
    return if (cloud.cloudSection == null && cloud.signedIn && previous.signedIn && previous.cloudSection != null) {
        cloud.copy(cloudSection = previous.cloudSection, serviceConfig = cloud.serviceConfig ?: previous.serviceConfig)
    } else {
        cloud
    }
}

fun MainActivity.setVisibilityIfChanged(view: View, visibility: Int) {
    // Writes only when the value changes.
    if (view.visibility != visibility) view.visibility = visibility
}

/** Controller unreachable (not refusing the sign-in) and signed out: offers the cloud sign-in once per app run. */
fun MainActivity.maybePromptCloudFallback() {
    // Nothing is decided before the first local result exists.
    val local = localState ?: return
    // Setting cloudFallbackPrompted below makes every later call return here.
    if (cloudFallbackPrompted || isLocalAvailable(local) || local.authRejected || isCloudSignedIn()) return
    cloudFallbackPrompted = true
    Snackbar.make(binding.root, R.string.local_offline_hint, Snackbar.LENGTH_LONG)
        .setAction(R.string.cloud_sign_in) { showCloudAuthDialog(requireAppAccess = false) }
        .show()
}

fun MainActivity.renderSelectedMode() {
    val signedIn = isCloudSignedIn()
    val local = localState
    // Local state counts only when the controller answered with a state.
    val localShown = local?.takeIf { isLocalAvailable(it) }
    val cloudShown = cloudState.cloudSection?.optJSONObject("state")
    // Cloud state is used when the cloud tab is selected or when no local state is available.
    val useCloud = showCloudMode || localShown == null
    val state = if (useCloud) cloudShown else localShown?.state
    // Local is live only when no refresh has failed since the last good one; local state shown
    // while failures exist is being kept through a drop.
    val localLive = localShown != null && localFailureStreak == 0
    val keptDuringDrop = !useCloud && !localLive
    // A rejected local sign-in only matters on the local tab.
    val localAuthRejectedShown = local?.authRejected == true && !showCloudMode
    val placeholder = getString(R.string.metric_placeholder)

    // Header and status.
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    // Hours 0 to 11 give morning, 12 to 17 afternoon and 18 to 23 evening.
    val greeting = getString(
        when {
            hour < 12 -> R.string.greeting_morning
            hour < 18 -> R.string.greeting_afternoon
            else -> R.string.greeting_evening
        }
    )
    val displayName = MainActivity.getSavedCloudDisplayName(this)
    binding.waterOverviewGreetingValue.text =
        if (displayName.isBlank()) getString(R.string.header_greeting_without_name)
        else getString(R.string.header_greeting_format, greeting, displayName)
    // The header status keeps its previous text until a local result or cloud state exists.
    if (local != null || cloudShown != null) {
        binding.headerStatusValue.setText(
            when {
                state == null || keptDuringDrop -> R.string.dashboard_source_status_reconnecting
                useCloud -> R.string.dashboard_source_status_cloud_fallback
                else -> R.string.dashboard_source_status_local_ready
            }
        )
    }
    binding.sectionSourceType.setText(
        when {
            state == null || keptDuringDrop -> R.string.merged_dashboard_source_reconnecting
            useCloud -> R.string.merged_dashboard_source_cloud_fallback
            else -> R.string.merged_dashboard_source_local
        }
    )
    // The first matching case wins, so signed-out cloud mode, then connecting, then a rejected
    // local sign-in take precedence over the data-source messages.
    binding.statusMessage.setText(
        when {
            showCloudMode && !signedIn -> R.string.cloud_section_placeholder
            local == null && state == null -> R.string.tank_connecting
            localAuthRejectedShown -> R.string.status_auth
            localLive && !showCloudMode ->
                if (cloudShown != null) R.string.merged_dashboard_local_with_cloud else R.string.merged_dashboard_local_only
            useCloud && state != null ->
                if (localLive) R.string.merged_dashboard_local_with_cloud else R.string.merged_dashboard_cloud_fallback
            keptDuringDrop && signedIn -> R.string.merged_dashboard_reconnecting_signed_in
            keptDuringDrop -> R.string.merged_dashboard_reconnecting
            signedIn -> R.string.merged_dashboard_local_signed_in_unavailable
            else -> R.string.merged_dashboard_reconnecting
        }
    )
    binding.liveOverviewTitle.setText(if (useCloud) R.string.remote_overview_title else R.string.live_overview_title)
    // Falls back to currentDeviceId when there is no state or the state has no device id.
    val deviceId = state?.optString("device_id").orEmpty().ifBlank { currentDeviceId() }
    binding.sectionDeviceId.text =
        if (deviceId.isBlank()) placeholder else getString(R.string.device_id_inline_format, deviceId)
    // Cloud mode shows the cloud fetch time and local mode the local one; shownAt is only
    // formatted when state exists.
    val shownAt = if (useCloud) cloudState.fetchedAtMs else localShown?.fetchedAtMs ?: 0L
    val firmware = state?.optString("firmware_version").orEmpty()
    binding.footerMetaValue.text = when {
        state == null -> ""
        firmware.isBlank() -> getString(R.string.footer_refresh_without_firmware, formatHeaderTimestamp(Date(shownAt)))
        else -> getString(R.string.footer_refresh_with_firmware, formatHeaderTimestamp(Date(shownAt)), firmware)
    }

    // Main tank.
    val level = state?.optNumber("level_percent")
    val capacity = state?.optNumber("tank_capacity_liters")
    val levelText = level?.let(::formatPercent) ?: placeholder
    // Volume is capacity × level / 100, e.g. 1000 L at 40% shows 400 L, rounded by formatMeasure.
    val volumeText = if (level != null && capacity != null) formatMeasure(capacity * level / 100.0, MeasureUnit.LITER) else placeholder
    binding.levelValue.text = levelText
    binding.tankLevelInline.text = levelText
    binding.levelVolumeValue.text = volumeText
    binding.mainTankVolumeInline.text = volumeText
    binding.mainTankWaveView.setLevel(level?.toFloat())
    setFillLevel(binding.tankFillTop, binding.tankFillBottom, level)
    // Under 25% the pill reads moderate, otherwise good; it is empty when the level is unknown.
    binding.levelStatusPill.text = level?.let {
        getString(if (it < LOW_LEVEL_PERCENT) R.string.dashboard_health_moderate else R.string.dashboard_health_good)
    }.orEmpty()
    binding.waterAvailabilityValue.text = level?.let {
        getString(if (it < LOW_LEVEL_PERCENT) R.string.dashboard_water_overview_low else R.string.dashboard_water_overview_ready)
    }.orEmpty()

    // Pump and mode: a command's pending state shows until the first refresh started after it lands.
    val reportedPump = state?.optFlag("pump_on")
    // A pump command's expected state overrides the reported one until no refresh is running and
    // refreshToken has reached pendingPumpRefreshToken.
    if (pendingPumpState != null && !refreshInFlight && refreshToken >= pendingPumpRefreshToken) pendingPumpState = null
    val pumpOn = pendingPumpState ?: reportedPump
    binding.pumpValue.text = pumpOn?.let { getString(if (it) R.string.dashboard_pump_on else R.string.dashboard_pump_off) } ?: placeholder
    binding.modeValue.text = when (state?.optString("mode")) {
        null -> placeholder
        "auto" -> getString(R.string.dashboard_mode_auto)
        "manual" -> getString(R.string.dashboard_mode_manual)
        else -> getString(R.string.dashboard_mode_unknown)
    }
    // Commands need either a shown local state or a cloud sign-in. Each button is disabled when
    // the pump is already in its state, and both stay enabled when that state is unknown.
    val pathToDevice = localShown != null || signedIn
    binding.actionOnButton.isEnabled = pathToDevice && pumpOn != true
    binding.actionOffButton.isEnabled = pathToDevice && pumpOn != false
    // The cases after the path check only run with no path to the device, so local is tested for
    // null before its authRejected flag.
    binding.actionHintValue.setText(
        when {
            pathToDevice -> R.string.pump_hint_main_tank_only
            local == null -> R.string.tank_connecting
            local.authRejected -> R.string.local_auth_needed_hint
            else -> R.string.local_offline_hint
        }
    )

    // Sensors and Wi-Fi.
    val sensorOk = state?.optFlag("sensor_ok")
    val sensorText = sensorOk?.let { getString(if (it) R.string.dashboard_sensor_ok else R.string.dashboard_sensor_error) } ?: placeholder
    binding.sensorValue.text = sensorText
    binding.sensorCardValue.text = sensorText
    binding.sensorDetailValue.text = sensorOk?.let {
        getString(if (it) R.string.dashboard_sensor_working_normally else R.string.dashboard_sensor_not_responding)
    }.orEmpty()
    binding.sensorDistanceValue.text = state?.optNumber("distance_cm")?.let { formatMeasure(it, MeasureUnit.CENTIMETER) } ?: placeholder
    // For example, -65 dBm gives good and -72 gives weak; the bounds -50, -60 and -70 fall into
    // the better band.
    val rssi = state?.optNumber("wifi_rssi")?.toInt()
    binding.wifiValue.text = rssi?.let {
        getString(
            when {
                it >= -50 -> R.string.dashboard_wifi_excellent
                it >= -60 -> R.string.dashboard_wifi_strong
                it >= WEAK_WIFI_RSSI -> R.string.dashboard_wifi_good
                else -> R.string.dashboard_wifi_weak
            }
        )
    } ?: placeholder
    binding.wifiCardValue.text = state?.optString("wifi_ssid").orEmpty().ifBlank { placeholder }

    // Source tank.
    val source = state?.optJSONObject("source")
    // Absent or non-boolean flags count as false.
    val sourceMonitored = source?.optBoolean("monitored") == true
    val sourceSensorOk = source?.optBoolean("sensor_ok") == true
    // A source level is used only when the source tank is monitored and its sensor works.
    val sourceLevel = source?.takeIf { sourceMonitored && sourceSensorOk }?.optNumber("level_percent")
    // An issue needs monitoring on plus either a failed sensor or a level under 25%. A monitored
    // tank with a working sensor at 20% is an issue, and an unmonitored tank never is.
    val sourceIssue = sourceMonitored && (!sourceSensorOk || (sourceLevel != null && sourceLevel < LOW_LEVEL_PERCENT))
    binding.sourceSensorValue.text = when {
        source == null -> placeholder
        !sourceMonitored -> getString(R.string.dashboard_sensor_disabled)
        !sourceSensorOk -> getString(R.string.dashboard_sensor_error)
        else -> getString(R.string.dashboard_sensor_ok)
    }
    binding.sourceSensorCardValue.text = when {
        source == null -> placeholder
        !sourceMonitored -> getString(R.string.dashboard_sensor_monitoring_off)
        !sourceSensorOk -> getString(R.string.dashboard_sensor_not_responding)
        else -> getString(R.string.dashboard_sensor_working_normally)
    }
    binding.sourceDistanceValue.text =
        source?.takeIf { sourceLevel != null }?.optNumber("distance_cm")?.let { formatMeasure(it, MeasureUnit.CENTIMETER) } ?: placeholder
    binding.sourceTankLevelInline.text = when {
        source == null -> placeholder
        !sourceMonitored -> getString(R.string.source_tank_not_monitored)
        else -> sourceLevel?.let(::formatPercent) ?: placeholder
    }
    binding.sourceTankVolumeInline.text = when {
        source == null -> placeholder
        !sourceMonitored -> getString(R.string.source_tank_hint_disabled)
        !sourceSensorOk -> getString(R.string.source_tank_hint_sensor)
        sourceIssue -> getString(R.string.source_tank_hint_low)
        else -> getString(R.string.source_tank_hint_ready)
    }
    binding.sourceTankWaveView.setLevel(sourceLevel?.toFloat())
    setFillLevel(binding.sourceTankFillTop, binding.sourceTankFillBottom, sourceLevel)

    // Health, headline and suggestion.
    val lowWater = level != null && level < LOW_LEVEL_PERCENT
    // A sensor fault or a source issue outranks low water or weak Wi-Fi; no state gives no health.
    val health = when {
        state == null -> null
        sensorOk == false || sourceIssue -> R.string.dashboard_health_issue to R.string.dashboard_health_issue_detail
        lowWater || (rssi != null && rssi < WEAK_WIFI_RSSI) -> R.string.dashboard_health_moderate to R.string.dashboard_health_moderate_detail
        else -> R.string.dashboard_health_good to R.string.dashboard_health_good_detail
    }
    binding.healthValue.text = health?.let { getString(it.first) } ?: placeholder
    binding.healthExplanationValue.text = health?.let { getString(it.second) }.orEmpty()
    binding.statusHeadline.setText(
        when {
            // The headline also reads reconnecting while local state is kept through a drop, even
            // when health is known.
            health == null || keptDuringDrop -> R.string.dashboard_system_reconnecting
            health.first == R.string.dashboard_health_good -> R.string.dashboard_system_stable
            else -> R.string.dashboard_system_watch
        }
    )
    // The first match wins: a rejected local sign-in hint, then cloud fallback on the local tab,
    // then a source issue, then low water.
    binding.suggestionValue.text = when {
        localAuthRejectedShown -> getString(R.string.local_auth_rejected_recovery_hint)
        state == null -> ""
        useCloud && !showCloudMode -> getString(R.string.dashboard_insight_cloud_fallback_recommendation)
        sourceIssue -> getString(R.string.dashboard_insight_source_issue_recommendation)
        lowWater -> getString(R.string.dashboard_insight_low_water_recommendation)
        else -> getString(R.string.dashboard_insight_healthy_recommendation)
    }

    // Removing the callback first keeps at most one periodic refresh pending; it is only scheduled
    // while the activity is at least started.
    binding.root.removeCallbacks(periodicRefresh)
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        binding.root.postDelayed(periodicRefresh, PERIODIC_REFRESH_MS)
    }

    // The section renderers run on every dashboard render, after the main views are filled.
    renderCloudAccount()
    renderScheduleStatus()
    renderCloudServiceView()
    renderCloudDeviceStatus()
    renderAlertPreferences()
    renderCloudAnalysis()
    renderCloudAlerts()
    renderCustomerSupport()
}

/** Local / cloud tabs pick the state shown; swipes on the dashboard go to the gesture listener. */
fun MainActivity.setupModeSwipeNavigation() {
    // Position 0 is local and position 1 is cloud; the tab matching showCloudMode starts selected.
    binding.modeTabs.addTab(binding.modeTabs.newTab().setText(R.string.local_tab_label), !showCloudMode)
    binding.modeTabs.addTab(binding.modeTabs.newTab().setText(R.string.cloud_tab_label), showCloudMode)
    // The listener is added after the tabs, so their initial selection does not trigger a render.
    binding.modeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            showCloudMode = tab.position == 1
            renderSelectedMode()
        }

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    })
    val detector = GestureDetector(this, MainActivitySetupModeSwipeNavigationClosure())
    binding.dashboardScrollView.setOnTouchListener { _, event ->
        detector.onTouchEvent(event)
        // Returning false lets the scroll view still handle the touch; the detector only watches
        // it.
        false
    }
}

/**
 * optDouble gives NaN for a missing or non-numeric value, which becomes null here.
 */
private fun JSONObject.optNumber(key: String): Double? = optDouble(key).takeUnless { it.isNaN() }

/**
 * Null only when the key is absent; a present non-boolean value reads as false.
 */
private fun JSONObject.optFlag(key: String): Boolean? = if (has(key)) optBoolean(key) else null

/** The objects of a JSON array (none for null); other elements are skipped. */
internal fun JSONArray?.objects(): List<JSONObject> = (0 until (this?.length() ?: 0)).mapNotNull { this?.optJSONObject(it) }

/**
 * The percent format multiplies by 100, so the value is divided first: 42.0 becomes 0.42, shown as
 * 42%.
 */
private fun formatPercent(value: Double): String = NumberFormat.getPercentInstance().format(value / 100.0)

/**
 * Values are rounded to whole units, e.g. 12.6 cm shows as 13 cm.
 */
private fun formatMeasure(value: Double, unit: MeasureUnit): String =
    MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT).format(Measure(value.roundToInt(), unit))

/** Splits a tank gauge's two halves by [level] percent (empty when unknown). */
private fun setFillLevel(top: View, bottom: View, level: Double?) {
    // The level is clamped to 0 to 100. For example, 30% gives the top weight 70 and the bottom
    // 30, and an unknown level draws the gauge empty.
    val filled = (level ?: 0.0).coerceIn(0.0, 100.0).toFloat()
    (top.layoutParams as LinearLayout.LayoutParams).weight = 100f - filled
    (bottom.layoutParams as LinearLayout.LayoutParams).weight = filled
    top.requestLayout()
}
