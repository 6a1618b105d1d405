/*
 * Runs the main dashboard screen, and its companion keeps settings, controller credentials and the
 * cloud session in two SharedPreferences files. `onCreate` moves secrets into the second file,
 * seeds default controller credentials, adds the action buttons and wires the listeners, and
 * `onResume` starts a refresh. All network calls go through `httpRequest`, which never throws and
 * reports any failure as code 0. `localControllerRequest` adds controller auth, trying the cookie
 * and then each credential, and `performCloudAuthenticatedRequest` adds a bearer token, with one
 * silent re-login after a 401. The public fields keep the state that refresh and rendering share
 * between calls.
 */
package com.bririra.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bririra.app.databinding.ActivityMainBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class MainActivity : AppCompatActivity() {
    /**
     * Set in `onCreate`; reading it earlier throws, because it is `lateinit`.
     */
    lateinit var binding: ActivityMainBinding

    // Refresh bookkeeping (MainActivityRefreshStatusesClosure).
    var refreshToken: Long = 0L
    var refreshInFlight: Boolean = false
    var refreshPending: Boolean = false
    /**
     * Null until the first local read finishes.
     */
    var localState: LocalStateResult? = null
    /**
     * Starts signed out with no cloud section until a refresh fills it.
     */
    var cloudState: CloudStateResult = CloudStateResult(signedIn = false)
    /**
     * `currentDeviceState` and `currentDeviceId` fall back to this when the latest local read was
     * unreachable.
     */
    var lastGoodLocalState: LocalStateResult? = null
    var lastGoodLocalAtMs: Long = 0L
    var localFailureStreak: Int = 0
    var latestLocalSnapshotForCloudSync: JSONObject? = null
    var cloudFallbackPrompted: Boolean = false
    var showCloudMode: Boolean = false

    // The periodic refresh renderSelectedMode schedules (one instance, so removeCallbacks finds it).
    val periodicRefresh: Runnable = Runnable(MainActivityPeriodicRefreshClosure(this))

    // Cloud analysis range picked in cloudAnalysisDaysToggle.
    var selectedCloudAnalysisRange: CloudAnalysisRange = CloudAnalysisRange(days = 7)

    // Severity the alert list shows (cloudServiceAlertFilterToggle): "danger", "warning", or null for all.
    var cloudAlertSeverityFilter: String? = null
    // Latest cloud-analysis render asked for; older ones are dropped (MainActivityCloudAnalysisResultClosure).
    var cloudAnalysisRenderTimestamp: Long = 0L

    // Pump state a command set; shows until the first refresh started after the command ([pendingPumpRefreshToken]) lands.
    var pendingPumpState: Boolean? = null
    var pendingPumpRefreshToken: Long = 0L

    // Firmware upgrade: one at a time, with its progress dialog (MainActivityFirmware.kt).
    var firmwareUpgradeRunning: Boolean = false
    var firmwareUpgradeProgressDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Data-class equality lets `distinct()` in `getLocalAuthCredentialsToTry` drop repeated pairs.
     */
    data class LocalAuthCredential(val username: String, val password: String)

    /**
     * Code 0 means no HTTP answer came. `errorMessage` is null only for 2xx, and `setCookie` holds
     * the last Set-Cookie header, if any.
     */
    data class HttpResponse(val code: Int, val body: String?, val errorMessage: String?, val setCookie: String? = null)

    /** The controller's state as read over the local network. */
    data class LocalStateResult(
        val reachable: Boolean,
        val state: JSONObject? = null,
        val authRejected: Boolean = false,
        val errorMessage: String? = null,
        val fetchedAtMs: Long = System.currentTimeMillis(),
    )

    /** The cloud's view of the device: `cloudSection` is the cloud state response. */
    data class CloudStateResult(
        val signedIn: Boolean,
        val cloudSection: JSONObject? = null,
        val serviceConfig: CloudServiceConfig? = null,
        val errorMessage: String? = null,
        val range: CloudAnalysisRange? = null,
        val fetchedAtMs: Long = System.currentTimeMillis(),
    )

    /** The device's cloud-side services and the local URL the cloud knows for it. */
    data class CloudServiceConfig(
        val localUrl: String = "",
        val monitoring: Boolean = true,
        val ai: Boolean = true,
        val cloud: Boolean = true,
        val buzzer: Boolean = true,
        val led: Boolean = true,
        val slave: Boolean = true,
    ) {
        /**
         * Only the six service flags go in; `localUrl` is left out.
         */
        fun servicesJson(): JSONObject = JSONObject()
            .put("monitoring", monitoring)
            .put("ai", ai)
            .put("cloud", cloud)
            .put("buzzer", buzzer)
            .put("led", led)
            .put("slave", slave)
    }

    data class DashboardListItem(
        val title: String,
        val detail: String = "",
        val severity: String = "warning",
        val code: String = "",
    )

    /** 1, 7 or 30 days back from now, or a custom span when [customStartMs] and [customEndMs] are set. */
    data class CloudAnalysisRange(
        val days: Int,
        val customStartMs: Long? = null,
        val customEndMs: Long? = null,
    ) {
        /**
         * Both ends are needed; with only one set, `bounds` falls back to `days` back from now.
         */
        val isCustom: Boolean get() = customStartMs != null && customEndMs != null
    }

    enum class ServiceCardState { LIVE, CACHED, WAITING, UNAVAILABLE }

    data class ActionRequest(
        val url: String,
        val method: String,
        val body: String?,
        val isLocal: Boolean,
    )

    enum class DeviceAction { ON, OFF }

    data class DeviceWifiScanResult(val ssid: String, val rssi: Int, val security: String) {
        /**
         * "open" in any case and a blank value both count as unsecured, so "WPA2" is secured and
         * "" is not.
         */
        val isSecured: Boolean get() = !security.equals("open", ignoreCase = true) && security.isNotBlank()
    }

    data class MotorScheduleConfig(
        val enabled: Boolean,
        val startMinute: Int?,
        val stopMinute: Int?,
        val defaultDurationMinutes: Int,
    )

    enum class FirmwareRole { MASTER, SLAVE }

    data class FirmwareUpgradeStep(
        val role: FirmwareRole,
        val localUrl: String,
        val artifact: FirmwareArtifact,
        val credential: LocalAuthCredential,
        val sessionCookie: String,
        val freeHeap: Long?,
    )

    data class FirmwareUpgradeStepPreparation(
        val step: FirmwareUpgradeStep? = null,
        val errorMessage: String? = null,
        val authRejectedRole: FirmwareRole? = null,
        val statusMessage: String? = null,
    )

    data class LocalFirmwareUploadSession(
        val deviceId: String,
        val currentFirmwareVersion: String?,
        val credential: LocalAuthCredential,
        val sessionCookie: String,
        val freeHeap: Long?,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        /**
         * Migration runs first, so passwords and tokens left in the plain file are in the second
         * file before anything reads them there.
         */
        migrateSensitivePrefsIfNeeded(this)
        ensureDefaultLocalCredentials(this)
        // Android 13+ drops the critical-alert notification until the user allows notifications: ask once per start.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }

        /**
         * Each quick action goes into `cloudActionsContainer` in this order; the reports action
         * and the cloud shortcut open the same cloud page.
         */
        addQuickAction(R.string.dashboard_action_settings, R.drawable.ic_dashboard_settings) { showSettingsHub() }
        addQuickAction(R.string.dashboard_action_wifi_setup, R.drawable.ic_dashboard_wifi) { showDeviceWifiSetupDialog() }
        addQuickAction(R.string.dashboard_action_firmware, R.drawable.ic_dashboard_update) { showFirmwareTargetDialog() }
        addQuickAction(R.string.dashboard_action_reports, R.drawable.ic_dashboard_reports) { openCloudDashboardInApp() }
        addShortcut(R.string.open_local_in_app) { openLocalDashboardInApp() }
        addShortcut(R.string.open_cloud_in_app) { openCloudDashboardInApp() }

        binding.signInButton.setOnClickListener { onSignInButtonClick() }
        binding.openCloudPasswordButton.setOnClickListener { openCloudPasswordPage() }
        binding.actionOnButton.setOnClickListener { runActionRequest(DeviceAction.ON) }
        binding.actionOffButton.setOnClickListener { runActionRequest(DeviceAction.OFF) }
        binding.cloudManageServicesButton.setOnClickListener { showCloudServiceConfigEditor() }
        binding.cloudSaveAlertPreferencesButton.setOnClickListener { saveAlertPreferencesFromCard() }
        binding.toggleCloudAnalysisButton.setOnClickListener { setCloudAnalysisExpanded(binding.cloudAnalysisContent.visibility != View.VISIBLE) }
        binding.bottomHideCloudAnalysisButton.setOnClickListener { setCloudAnalysisExpanded(false) }
        binding.enterElectricityDetailsButton.setOnClickListener { showElectricityDetailsDialog() }
        binding.notificationButton.setOnClickListener { scrollToView(binding.cloudServiceAlertsCard) }
        binding.criticalAlertReportButton.setOnClickListener { sendSupportEmail() }
        binding.customerSupportPrimaryButton.setOnClickListener { onCustomerSupportPrimaryClick() }
        binding.customerSupportSecondaryButton.setOnClickListener { copyDeviceIdToClipboard() }
        binding.customerSupportTertiaryButton.setOnClickListener { sendSupportEmail() }
        setupCloudAnalysisRangeToggle()
        setupCloudAlertFilterToggle()
        setupModeSwipeNavigation()
        /**
         * Draws the chosen mode once here; data arrives from the refresh that `onResume` starts
         * right after creation.
         */
        renderSelectedMode()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only the first.
        refreshStatuses()
    }

    /**
     * Width 0 with weight 1 makes the buttons share the row equally.
     */
    private fun addQuickAction(labelRes: Int, iconRes: Int, onClick: () -> Unit) {
        val button = MaterialButton(this).apply {
            text = getString(labelRes)
            icon = ContextCompat.getDrawable(this@MainActivity, iconRes)
            isAllCaps = false
            setOnClickListener { onClick() }
        }
        binding.cloudActionsContainer.addView(
            button,
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        )
    }

    private fun addShortcut(labelRes: Int, onClick: () -> Unit) {
        val button = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
            text = getString(labelRes)
            isAllCaps = false
            setOnClickListener { onClick() }
        }
        binding.cloudShortcutRow.addView(
            button,
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        )
    }

    fun showSettingsHub() {
        // Item indexes match this list, and the info lines are appended after it, so tapping an
        // info line finds no action and does nothing.
        val actions = listOf<Pair<Int, () -> Unit>>(
            R.string.settings_schedule_motor to { showScheduleMotorDialog() },
            R.string.settings_tank_level_threshold to { showAlertPreferencesDialog() },
            R.string.settings_device_wifi_picker to { showDeviceWifiSetupDialog() },
            R.string.settings_action_support to { sendSupportEmail() },
            R.string.settings_action_reports to { openCloudDashboardInApp() },
        )
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.settings_hub_message)
            .setItems((actions.map { getString(it.first) } + deviceInfoLines()).toTypedArray()) { _, which ->
                actions.getOrNull(which)?.second?.invoke()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** The settings_info_* lines: app version, connection state, device id and firmware version. */
    fun deviceInfoLines(): List<String> {
        val placeholder = getString(R.string.metric_placeholder)
        val state = currentDeviceState()
        // Priority: a reachable local read, then any cloud section, otherwise reconnecting.
        val connection = when {
            localState?.reachable == true -> getString(R.string.merged_dashboard_source_local)
            cloudState.cloudSection != null -> getString(R.string.merged_dashboard_source_cloud_fallback)
            else -> getString(R.string.merged_dashboard_source_reconnecting)
        }
        // If the version lookup fails, the placeholder is shown.
        val versionName = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull()
        return listOf(
            getString(R.string.settings_info_app_version, versionName ?: placeholder),
            getString(R.string.settings_info_connection_state, connection),
            getString(R.string.settings_info_device_id, currentDeviceId().ifBlank { placeholder }),
            getString(R.string.settings_info_firmware_version, state?.optString("firmware_version").orEmpty().ifBlank { placeholder }),
        )
    }

    /** The controller state the dashboard last read: locally, else through the cloud. */
    fun currentDeviceState(): JSONObject? =
        (localState?.takeIf { it.reachable } ?: lastGoodLocalState)?.state
            ?: cloudState.cloudSection?.optJSONObject("state")

    /** The device id the dashboard knows: the controller's own, else the cloud account's. */
    fun currentDeviceId(): String {
        // A reachable latest read wins, else the last good one even if old; a blank id falls back
        // to the cloud account's saved id.
        val local = (localState?.takeIf { it.reachable } ?: lastGoodLocalState)?.state?.optString("device_id").orEmpty()
        return local.ifBlank { getSavedCloudDeviceId(this) }
    }

    fun currentCloudAnalysisRange(): CloudAnalysisRange = selectedCloudAnalysisRange

    fun openLocalDashboardInApp() {
        val localUrl = getSavedLocalUrl(this)
        // Without a saved controller address, only a message is shown.
        if (localUrl.isBlank()) {
            Snackbar.make(binding.root, R.string.local_shortcut_requires_url, Snackbar.LENGTH_LONG).show()
            return
        }
        startActivity(
            Intent(this, WebViewActivity::class.java)
                .putExtra(WebViewActivity.EXTRA_URL, localUrl)
                .putExtra(WebViewActivity.EXTRA_IS_LOCAL, true)
                .putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.local_dashboard_title))
        )
    }

    fun openCloudDashboardInApp() {
        // A missing or expired token opens the sign-in dialog instead of the page.
        if (getSavedCloudToken(this).isBlank() || isCloudTokenExpired(this)) {
            Snackbar.make(binding.root, R.string.sign_in_to_open, Snackbar.LENGTH_LONG).show()
            showCloudAuthDialog(requireAppAccess = false)
            return
        }
        val deviceId = getSavedCloudDeviceId(this)
        // The device id is URL-encoded and left off entirely when blank.
        val url = buildEndpointUrl(CLOUD_BASE_URL, "dashboard").let { base ->
            if (deviceId.isBlank()) base else "$base?device_id=${android.net.Uri.encode(deviceId)}"
        }
        startActivity(
            Intent(this, WebViewActivity::class.java)
                .putExtra(WebViewActivity.EXTRA_URL, url)
                .putExtra(WebViewActivity.EXTRA_IS_LOCAL, false)
                .putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.cloud_dashboard_title))
        )
    }

    fun httpRequest(
        url: String,
        method: String,
        headers: Map<String, String> = emptyMap(),
        body: String? = null,
        connectTimeoutMs: Int = 5000,
        readTimeoutMs: Int = 12000,
    ): HttpResponse {
        // Every exception (bad URL, timeout, refused connection) becomes a code-0 response, so
        // callers only check codes.
        return try {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                // Redirects are not followed, so a 3xx comes back with its own code and is treated
                // as an error.
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("User-Agent", "BririRaApp/2.0")
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
                // The body is written before `responseCode` is read, because reading the code
                // sends the request.
                if (body != null) {
                    doOutput = true
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            val code = connection.responseCode
            // 2xx bodies come from `inputStream`, others from `errorStream`, which can be null and
            // leaves the text null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            val setCookie = connection.getHeaderField("Set-Cookie")
            connection.disconnect()
            val error = if (code in 200..299) {
                null
            } else {
                // Example: a 403 with body {"error":"forbidden"} gives "forbidden"; a body that is
                // not JSON, or has a blank error, gives the formatted code.
                safeJsonObject(text)?.optString("error")?.takeIf { it.isNotBlank() }
                    ?: getString(R.string.http_error_format, code)
            }
            HttpResponse(code, text, error, setCookie)
        } catch (exception: Exception) {
            HttpResponse(0, null, exception.message ?: getString(R.string.status_unreachable))
        }
    }

    /** A request to the controller with the saved session cookie, then each saved credential as HTTP Basic, until one is not refused. */
    fun localControllerRequest(url: String, method: String, body: String? = null): HttpResponse {
        // The JSON content type is sent only when there is a body.
        val headers = if (body != null) mapOf("Content-Type" to "application/json") else emptyMap()
        val cookie = getSavedLocalSessionCookie(this)
        // The saved cookie goes first, then one Basic header per credential, so a cookie plus two
        // credentials means up to three attempts.
        val auths = listOfNotNull(cookie.takeIf { it.isNotBlank() }?.let { "Cookie" to it }) +
            getLocalAuthCredentialsToTry(this).map {
                val token = "${it.username}:${it.password}".toByteArray(Charsets.UTF_8)
                "Authorization" to "Basic ${Base64.encodeToString(token, Base64.NO_WRAP)}"
            }
        // With nothing to try, this 401 comes back without any network call.
        var response = HttpResponse(401, null, getString(R.string.local_credentials_required))
        for (auth in auths) {
            response = httpRequest(url, method, headers + auth, body)
            // Any code other than 401 ends the loop, including 0 and 403, so a network failure is
            // not repeated with other credentials; each attempt resends the body.
            if (response.code != 401) break
        }
        return response
    }

    fun performCloudAuthenticatedRequest(
        url: String,
        method: String,
        body: String? = null,
        headers: Map<String, String> = emptyMap(),
    ): HttpResponse {
        // With no token to be had, a 401 is returned without contacting the cloud.
        val token = resolveCloudTokenSilently()
            ?: return HttpResponse(401, null, getString(R.string.cloud_sign_in_required_hint))
        val response = httpRequest(url, method, headers + ("Authorization" to "Bearer $token"), body)
        if (response.code != 401) {
            return response
        }
        // `force` skips the saved token and logs in again with the stored username and password.
        val retryToken = resolveCloudTokenSilently(force = true)
        if (retryToken == null) {
            // If the re-login fails, the session is cleared without the dialog and the first 401
            // is returned.
            clearCloudSession(this, redirectToLogin = false)
            return response
        }
        // The second answer is returned as it is, even if it is another 401.
        return httpRequest(url, method, headers + ("Authorization" to "Bearer $retryToken"), body)
    }

    /** The saved cloud token while it is unexpired, else a fresh login with the saved username and password, else null. */
    fun resolveCloudTokenSilently(force: Boolean = false): String? {
        val saved = getSavedCloudToken(this)
        if (!force && saved.isNotBlank() && !isCloudTokenExpired(this)) {
            return saved
        }
        val prefs = prefs(this)
        val username = prefs.getString(PREF_CLOUD_USERNAME, "").orEmpty()
        val password = securePrefs(this).getString(PREF_CLOUD_PASSWORD, "").orEmpty()
        // Without a stored username and password, null is returned without a request.
        if (username.isBlank() || password.isBlank()) {
            return null
        }
        val response = httpRequest(
            url = buildEndpointUrl(CLOUD_BASE_URL, "api/mobile/auth/login"),
            method = "POST",
            headers = mapOf("Content-Type" to "application/json"),
            body = JSONObject().put("username", username).put("password", password).toString()
        )
        val json = safeJsonObject(response.body)
        val token = json?.optString("token").orEmpty()
        if (response.code == 401) {
            // Refused: the saved password is stale, so the session ends and no later refresh logs in with it.
            securePrefs(this).edit().remove(PREF_CLOUD_PASSWORD).apply()
            clearCloudSession(this, redirectToLogin = false)
        }
        // Failures other than 401 (code 0, 5xx) keep the saved password, so a later refresh can
        // log in with it.
        if (response.code !in 200..299 || token.isBlank()) {
            return null
        }
        val viewer = json?.optJSONObject("viewer")
        // Missing viewer fields are saved blank, and the username falls back to the one just used;
        // an absent or non-positive expiry saves a session with no expiry.
        saveCloudSession(
            context = this,
            token = token,
            username = viewer?.optString("username").orEmpty().ifBlank { username },
            role = viewer?.optString("role").orEmpty(),
            deviceId = viewer?.optString("device_id").orEmpty(),
            displayName = viewer?.optString("display_name").orEmpty(),
            expiresInSeconds = json?.optLong("expires_in_seconds", 0L)?.takeIf { it > 0L }
        )
        return token
    }

    fun buildEndpointUrl(base: String, path: String): String = FirmwareUpgradeTransfer.buildEndpointUrl(base, path)

    fun safeJsonObject(text: String?): JSONObject? = with(FirmwareUpgradeTransfer) { text.safeJsonObject() }

    companion object {
        private const val PREFS_NAME = "smart_water_tank_app"
        private const val SECURE_PREFS_NAME = "smart_water_tank_app_secure"
        private const val CLOUD_URL_PROPERTY = "bririra.cloud.url"
        private const val DEFAULT_CLOUD_BASE_URL = "https://cloud.bririra.com/"
        /**
         * These defaults are also the last pair `getLocalAuthCredentialsToTry` offers.
         */
        private const val DEFAULT_LOCAL_USERNAME = "admin"
        private const val DEFAULT_LOCAL_PASSWORD = "admin"
        private const val PREF_LOCAL_URL = "pref_local_url"
        private const val PREF_LOCAL_SESSION_COOKIE = "pref_local_session_cookie"
        private const val PREF_LOCAL_USERNAME = "pref_local_username"
        private const val PREF_LOCAL_PASSWORD = "pref_local_password"
        private const val PREF_LOCAL_VERIFIED_USERNAME = "pref_local_verified_username"
        private const val PREF_LOCAL_VERIFIED_PASSWORD = "pref_local_verified_password"
        private const val PREF_CLOUD_TOKEN = "pref_cloud_token"
        private const val PREF_CLOUD_EXPIRES_AT_MS = "pref_cloud_expires_at_ms"
        private const val PREF_CLOUD_USERNAME = "pref_cloud_username"
        private const val PREF_CLOUD_PASSWORD = "pref_cloud_password"
        private const val PREF_CLOUD_ROLE = "pref_cloud_role"
        private const val PREF_CLOUD_DEVICE_ID = "pref_cloud_device_id"
        private const val PREF_CLOUD_DISPLAY_NAME = "pref_cloud_display_name"
        /**
         * Kept in the plain file; once true, the migration never runs again.
         */
        private const val PREF_SENSITIVE_MIGRATED = "pref_sensitive_migrated"
        /**
         * The keys read from and written to the second file once migration has run.
         */
        private val SENSITIVE_KEYS = listOf(
            PREF_LOCAL_SESSION_COOKIE,
            PREF_LOCAL_PASSWORD,
            PREF_LOCAL_VERIFIED_PASSWORD,
            PREF_CLOUD_TOKEN,
            PREF_CLOUD_PASSWORD,
        )

        /** The cloud service; the `bririra.cloud.url` system property points it elsewhere (tests, the start example). */
        val CLOUD_BASE_URL: String
            get() = System.getProperty(CLOUD_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_CLOUD_BASE_URL

        /**
         * The plain file for settings that are not secret.
         */
        fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /**
         * The second file, for passwords, tokens and the cookie, opened in the same private mode.
         */
        private fun securePrefs(context: Context) =
            context.getSharedPreferences(SECURE_PREFS_NAME, Context.MODE_PRIVATE)

        /** Moves passwords, tokens and the session cookie out of the plain prefs file, once. */
        fun migrateSensitivePrefsIfNeeded(context: Context) {
            val plain = prefs(context)
            if (plain.getBoolean(PREF_SENSITIVE_MIGRATED, false)) return
            val secureEditor = securePrefs(context).edit()
            val plainEditor = plain.edit()
            SENSITIVE_KEYS.forEach { key ->
                plain.getString(key, null)?.let { secureEditor.putString(key, it) }
                plainEditor.remove(key)
            }
            secureEditor.apply()
            // The flag is written only after the keys are queued for copy and removal.
            plainEditor.putBoolean(PREF_SENSITIVE_MIGRATED, true).apply()
        }

        fun getSavedLocalUrl(context: Context): String = prefs(context).getString(PREF_LOCAL_URL, "").orEmpty()

        fun saveLocalUrl(context: Context, url: String) {
            // The address is stored trimmed and read back as stored.
            prefs(context).edit().putString(PREF_LOCAL_URL, url.trim()).apply()
        }

        /** The controller's session cookie as a `swt_session=…` pair, or "". */
        fun getSavedLocalSessionCookie(context: Context): String =
            securePrefs(context).getString(PREF_LOCAL_SESSION_COOKIE, "").orEmpty()

        fun saveLocalSessionCookie(context: Context, cookiePair: String) {
            // The cookie pair is trimmed before saving.
            securePrefs(context).edit().putString(PREF_LOCAL_SESSION_COOKIE, cookiePair.trim()).apply()
        }

        fun clearLocalSessionCookie(context: Context) {
            securePrefs(context).edit().remove(PREF_LOCAL_SESSION_COOKIE).apply()
        }

        fun getSavedLocalAuthUsername(context: Context): String =
            prefs(context).getString(PREF_LOCAL_USERNAME, "").orEmpty()

        fun saveLocalAuth(context: Context, username: String, password: String) {
            prefs(context).edit().putString(PREF_LOCAL_USERNAME, username.trim()).apply()
            // The username is trimmed in the plain file, while the password is kept exactly as
            // typed.
            securePrefs(context).edit().putString(PREF_LOCAL_PASSWORD, password).apply()
        }

        fun ensureDefaultLocalCredentials(context: Context) {
            // Only an empty username brings in the defaults, so a user's own username is never
            // replaced.
            if (getSavedLocalAuthUsername(context).isBlank()) {
                saveLocalAuth(context, DEFAULT_LOCAL_USERNAME, DEFAULT_LOCAL_PASSWORD)
            }
        }

        /** The last verified credential first, then the saved one, then the controller's defaults. */
        fun getLocalAuthCredentialsToTry(context: Context): List<LocalAuthCredential> {
            val plain = prefs(context)
            val secure = securePrefs(context)
            // Order is verified, then saved, then defaults; pairs with a blank part are dropped
            // and `distinct` keeps the first copy, so verified and saved both admin/admin become
            // one entry.
            return listOf(
                LocalAuthCredential(
                    plain.getString(PREF_LOCAL_VERIFIED_USERNAME, "").orEmpty(),
                    secure.getString(PREF_LOCAL_VERIFIED_PASSWORD, "").orEmpty()
                ),
                LocalAuthCredential(getSavedLocalAuthUsername(context), secure.getString(PREF_LOCAL_PASSWORD, "").orEmpty()),
                LocalAuthCredential(DEFAULT_LOCAL_USERNAME, DEFAULT_LOCAL_PASSWORD),
            ).filter { it.username.isNotBlank() && it.password.isNotBlank() }.distinct()
        }

        fun hasMeaningfulLocalCredentials(context: Context): Boolean =
            getLocalAuthCredentialsToTry(context).isNotEmpty()

        /**
         * The next `getLocalAuthCredentialsToTry` puts this pair first.
         */
        fun markLocalAuthVerified(context: Context, username: String, password: String) {
            prefs(context).edit().putString(PREF_LOCAL_VERIFIED_USERNAME, username).apply()
            securePrefs(context).edit().putString(PREF_LOCAL_VERIFIED_PASSWORD, password).apply()
        }

        fun saveCloudSession(
            context: Context,
            token: String,
            username: String,
            role: String,
            deviceId: String,
            displayName: String,
            expiresInSeconds: Long?,
        ) {
            // Example: 3600 seconds puts the expiry one hour ahead; null stores 0, which
            // `isCloudTokenExpired` treats as never expiring.
            val expiresAtMs = expiresInSeconds?.let { System.currentTimeMillis() + it * 1000L } ?: 0L
            prefs(context).edit()
                .putString(PREF_CLOUD_USERNAME, username)
                .putString(PREF_CLOUD_ROLE, role)
                .putString(PREF_CLOUD_DEVICE_ID, deviceId)
                .putString(PREF_CLOUD_DISPLAY_NAME, displayName)
                .putLong(PREF_CLOUD_EXPIRES_AT_MS, expiresAtMs)
                .apply()
            securePrefs(context).edit().putString(PREF_CLOUD_TOKEN, token).apply()
        }

        /**
         * Kept apart from the session so `resolveCloudTokenSilently` can log in again after the
         * token is dropped.
         */
        fun saveCloudPassword(context: Context, password: String) {
            securePrefs(context).edit().putString(PREF_CLOUD_PASSWORD, password).apply()
        }

        fun getSavedCloudToken(context: Context): String =
            securePrefs(context).getString(PREF_CLOUD_TOKEN, "").orEmpty()

        fun getSavedCloudUsername(context: Context): String =
            prefs(context).getString(PREF_CLOUD_USERNAME, "").orEmpty()

        fun getSavedCloudDisplayName(context: Context): String =
            prefs(context).getString(PREF_CLOUD_DISPLAY_NAME, "").orEmpty()

        /** True once a token's expiry has passed; a session saved without an expiry never expires. */
        fun isCloudTokenExpired(context: Context): Boolean {
            val expiresAtMs = prefs(context).getLong(PREF_CLOUD_EXPIRES_AT_MS, 0L)
            // A stored 0 means no expiry, so only a positive time in the past counts as expired.
            return expiresAtMs > 0L && System.currentTimeMillis() >= expiresAtMs
        }

        fun getSavedCloudDeviceId(context: Context): String =
            prefs(context).getString(PREF_CLOUD_DEVICE_ID, "").orEmpty()

        /** Forgets the session (the saved username and password stay for a silent sign-in); with [redirectToLogin] the dashboard asks to sign in again. */
        fun clearCloudSession(context: Context, redirectToLogin: Boolean) {
            prefs(context).edit()
                .remove(PREF_CLOUD_EXPIRES_AT_MS)
                .remove(PREF_CLOUD_ROLE)
                .remove(PREF_CLOUD_DEVICE_ID)
                .remove(PREF_CLOUD_DISPLAY_NAME)
                .apply()
            securePrefs(context).edit().remove(PREF_CLOUD_TOKEN).apply()
            // The dialog is shown on the main thread whichever thread clears the session; a
            // context that is not this activity skips it.
            if (redirectToLogin && context is MainActivity) {
                context.runOnUiThread { context.showCloudAuthDialog(requireAppAccess = false) }
            }
        }
    }
}
