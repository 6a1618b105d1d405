// Stand-in for the tank's cloud service (a server that commands the device, not rebuilt here).
// Keeps its state in memory and answers from what it was sent. Endpoints (paths relative to its base URL):
//   POST api/mobile/auth/login      {username,password} -> {token, expires_in_seconds, viewer{username, role,
//                                   device_id, display_name, services}}; a wrong password -> 401 {error}
//   GET  api/mobile/device/state    ?device_id=&days=N (or &from_ms=&to_ms=) (Bearer) -> {device_id, state (what it
//                                   last read from the controller), last_seen_ms, local_url, readings [{t, level_percent, pump_on}] in the range,
//                                   previous_readings (the period of the same length before it), services,
//                                   maintenance (true while [maintenance] is set), online (the controller is connected),
//                                   devices [{device_id, last_seen_ms}] (every device the account was sent state for),
//                                   relay_queue ["on"|"off"] (motor commands held until the controller is back),
//                                   audit [{username, action, at_ms}] (the latest motor commands, newest first)}
//   POST api/mobile/device/snapshot {device_id, state} (Bearer): a reading synced by the app -> {ok}
//   POST api/mobile/motor/on|off    ?device_id= (Bearer): relays to the controller; queued while it is down -> {message}
//   POST api/mobile/device/services {device_id, services{monitoring, ai, cloud, buzzer, led, slave}} (Bearer): stores
//                                   the device's services -> {message}; a bad body -> 400 {error}. `services` as reported:
//                                   {monitoring, ai, cloud, buzzer, led, slave (booleans), local_url}
//   GET  api/mobile/firmware/artifact ?device_id=&role=master|slave (Bearer) -> {artifact{id, device_id, original_filename,
//                                   version_label, md5, size_bytes, content_type, download_url, role}} for the build
//                                   given to publishFirmware(role, version, bytes); none or another device -> 404 {error}
//   GET  api/mobile/firmware/download/{id} (Bearer): the artifact's bytes (download_url is this path)
//   POST api/mobile/firmware/reset-local-auth {device_id, role} (Bearer): queues a reset of the controller's local
//                                   sign-in ([localAuthResetQueue], "device_id/role") -> 202 {message}; another device -> 404
//   POST api/mobile/device/alert-preferences {device_id, low_threshold, overflow_threshold (0-100, low below overflow),
//                                   leak_alerts, system_alerts} (Bearer): stores them for the device -> {message,
//                                   alert_preferences}; a bad body -> 400 {error}, another device -> 404
//   The device state also has alert_preferences {low_threshold, overflow_threshold, leak_alerts, system_alerts} and
//   alerts [{code, title, severity (danger|warning), detail, device_id, confidence (dry run)}] raised from the readings:
//   dry_run (pump on and level not rising over the last [dryRunReadings] readings, danger), low_threshold /
//   overflow_threshold (level below/above the thresholds, warning), sensor_fault (sensor_ok false with system
//   alerts on; danger while the pump runs, else warning).
// Any call with an unknown or expired token answers 401.
package com.bririra.stubs

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class CloudStub(
    val username: String = "owner",
    var password: String = "secret",
    val controller: ControllerStub? = null,
    val deviceId: String = controller?.deviceId ?: "SWT-1001",
) : StubServer() {
    @Volatile var tokenLifetimeSeconds: Long = 3600L
    /** The service is under maintenance (reported as `maintenance` in the device state). */
    @Volatile var maintenance: Boolean = false
    private val tokens = java.util.concurrent.ConcurrentHashMap<String, Long>()
    /** Readings with their times (ms): what the controller reported when read, and synced snapshots. */
    val readings: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())
    @Volatile var lastState: JSONObject? = null
    @Volatile var lastSeenMs: Long = 0L
    /** Motor commands waiting for the controller to come back ("on"/"off"). */
    val relayQueue: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /** Motor commands the app sent, oldest first: {username, action, at_ms}. */
    val audit: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())
    /** When each device id was last sent state (read from the controller or synced). */
    val devicesLastSeenMs: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap()

    /** The device's cloud-side services (all on until the app saves them). */
    val services: MutableMap<String, Boolean> = java.util.concurrent.ConcurrentHashMap(
        listOf("monitoring", "ai", "cloud", "buzzer", "led", "slave").associateWith { true }
    )

    /** Alert preferences by device id; a device without saved ones reports [defaultAlertPreferences]. */
    val alertPreferences: MutableMap<String, JSONObject> = java.util.concurrent.ConcurrentHashMap()
    /** How many of the latest readings (at least 2) a dry run spans. */
    @Volatile var dryRunReadings: Int = 3

    private fun defaultAlertPreferences() = JSONObject()
        .put("low_threshold", 20).put("overflow_threshold", 95).put("leak_alerts", true).put("system_alerts", true)

    /** Published firmware artifacts by role, and their files by artifact id. */
    private val firmwareArtifacts = java.util.concurrent.ConcurrentHashMap<String, JSONObject>()
    private val firmwareFiles = java.util.concurrent.ConcurrentHashMap<Int, ByteArray>()
    /** Local sign-in resets waiting for the device, as "device_id/role". */
    val localAuthResetQueue: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Offers [bytes] as firmware [version] for this device's [role] controller. */
    fun publishFirmware(role: String, version: String, bytes: ByteArray): JSONObject {
        val id = firmwareFiles.size + 1
        firmwareFiles[id] = bytes
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        return JSONObject()
            .put("id", id).put("device_id", deviceId).put("original_filename", "firmware-$role-$version.bin")
            .put("version_label", version).put("md5", md5).put("size_bytes", bytes.size)
            .put("content_type", "application/octet-stream").put("download_url", "api/mobile/firmware/download/$id")
            .put("role", role)
            .also { firmwareArtifacts[role] = it }
    }

    /** Makes every token issued so far expire now. */
    fun expireTokens() {
        tokens.keys.forEach { tokens[it] = 0L }
    }

    fun record(state: JSONObject, atMs: Long = System.currentTimeMillis(), fromDeviceId: String = deviceId) {
        devicesLastSeenMs[fromDeviceId] = atMs
        if (fromDeviceId != deviceId) return
        lastState = state
        lastSeenMs = atMs
        readings += JSONObject()
            .put("t", atMs)
            .put("level_percent", state.optDouble("level_percent"))
            .put("pump_on", state.optBoolean("pump_on"))
    }

    /** Reads the controller as the device's own uplink would, while it is up; applies queued commands. */
    private fun readController() {
        val device = controller ?: return
        if (!device.isRunning) return
        synchronized(relayQueue) {
            relayQueue.forEach { device.pumpOn = it == "on" }
            relayQueue.clear()
        }
        record(device.stateJson())
    }

    private fun viewer() = JSONObject()
        .put("username", username)
        .put("role", "owner")
        .put("device_id", deviceId)
        .put("display_name", username.replaceFirstChar { it.uppercase() })
        .put("services", servicesJson())

    private fun servicesJson() = JSONObject(services.toMap())
        .put("local_url", controller?.takeIf { it.isRunning }?.baseUrl.orEmpty())

    private fun saveServices(request: StubRequest): StubResponse {
        val json = request.json() ?: return errorResponse(400, "Invalid request body")
        val sent = json.optJSONObject("services") ?: return errorResponse(400, "Missing services")
        if (json.optString("device_id") != deviceId) return errorResponse(404, "Unknown device")
        if (services.keys.any { sent.has(it) && sent.opt(it) !is Boolean }) return errorResponse(400, "Services must be true or false")
        services.keys.forEach { key -> if (sent.has(key)) services[key] = sent.getBoolean(key) }
        val on = services.count { it.value }
        return jsonResponse(200, JSONObject().put("message", "Saved services for $deviceId: $on of ${services.size} on"))
    }

    override fun handle(request: StubRequest): StubResponse {
        if (request.method == "POST" && request.path == "api/mobile/auth/login") {
            val json = request.json() ?: return errorResponse(400, "Invalid request body")
            if (json.optString("username") != username || json.optString("password") != password) {
                return errorResponse(401, "Wrong username or password")
            }
            val token = UUID.randomUUID().toString()
            tokens[token] = System.currentTimeMillis() + tokenLifetimeSeconds * 1000L
            return jsonResponse(
                200,
                JSONObject().put("token", token).put("expires_in_seconds", tokenLifetimeSeconds).put("viewer", viewer())
            )
        }
        val token = request.header("Authorization").removePrefix("Bearer ").trim()
        val expiresAt = tokens[token]
        if (expiresAt == null || expiresAt <= System.currentTimeMillis()) {
            return errorResponse(401, "Session expired")
        }
        return when {
            request.method == "GET" && request.path == "api/mobile/device/state" -> deviceState(request)
            request.method == "POST" && request.path == "api/mobile/device/snapshot" -> {
                val state = request.json()?.optJSONObject("state") ?: return errorResponse(400, "Missing state")
                record(state, fromDeviceId = request.json()?.optString("device_id").orEmpty().ifBlank { deviceId })
                jsonResponse(200, JSONObject().put("ok", true))
            }
            request.method == "POST" && request.path == "api/mobile/device/services" -> saveServices(request)
            request.method == "POST" && request.path == "api/mobile/device/alert-preferences" -> saveAlertPreferences(request)
            request.method == "POST" && request.path.startsWith("api/mobile/motor/") -> relayMotor(request.path.substringAfterLast('/'))
            request.method == "GET" && request.path == "api/mobile/firmware/artifact" -> when {
                request.query["device_id"] != deviceId -> errorResponse(404, "Unknown device")
                else -> firmwareArtifacts[request.query["role"].orEmpty().ifBlank { "master" }]
                    ?.let { jsonResponse(200, JSONObject().put("artifact", it)) }
                    ?: errorResponse(404, "No firmware published for this controller")
            }
            request.method == "GET" && request.path.startsWith("api/mobile/firmware/download/") ->
                request.path.substringAfterLast('/').toIntOrNull()?.let { firmwareFiles[it] }
                    ?.let { StubResponse(200, it, "application/octet-stream") }
                    ?: errorResponse(404, "Not found")
            request.method == "POST" && request.path == "api/mobile/firmware/reset-local-auth" -> {
                val json = request.json()
                if (json?.optString("device_id") != deviceId) return errorResponse(404, "Unknown device")
                localAuthResetQueue += "$deviceId/${json.optString("role")}"
                jsonResponse(202, JSONObject().put("message", "Local sign-in reset queued"))
            }
            else -> errorResponse(404, "Not found")
        }
    }

    private fun deviceState(request: StubRequest): StubResponse {
        readController()
        val response = JSONObject()
            .put("device_id", deviceId)
            .put("last_seen_ms", lastSeenMs)
            .put("local_url", controller?.takeIf { it.isRunning }?.baseUrl.orEmpty())
            .put("maintenance", maintenance)
            .put("online", controller?.isRunning == true)
            .put("devices", JSONArray(devicesLastSeenMs.map { JSONObject().put("device_id", it.key).put("last_seen_ms", it.value) }))
            .put("relay_queue", JSONArray(relayQueue.toList()))
            .put("audit", JSONArray(audit.toList().takeLast(5).reversed()))
        lastState?.let { response.put("state", it) }
        response.put("services", servicesJson())
        val days = request.query["days"]?.toIntOrNull() ?: 7
        val fromMs = request.query["from_ms"]?.toLongOrNull() ?: (System.currentTimeMillis() - days * 86_400_000L)
        val toMs = request.query["to_ms"]?.toLongOrNull()
        fun between(startMs: Long, endMs: Long) = JSONArray().also { found ->
            synchronized(readings) { readings.filter { it.optLong("t") in startMs..endMs }.forEach { found.put(it) } }
        }
        val spanMs = (toMs ?: System.currentTimeMillis()) - fromMs
        response.put("readings", between(fromMs, toMs ?: Long.MAX_VALUE))
        response.put("previous_readings", between(fromMs - spanMs, fromMs - 1))
        val preferences = alertPreferences[deviceId] ?: defaultAlertPreferences()
        response.put("alert_preferences", preferences)
        response.put("alerts", alerts(preferences))
        return jsonResponse(200, response)
    }

    private fun saveAlertPreferences(request: StubRequest): StubResponse {
        val json = request.json() ?: return errorResponse(400, "Invalid request body")
        if (json.optString("device_id") != deviceId) return errorResponse(404, "Unknown device")
        val low = (json.opt("low_threshold") as? Number)?.toInt()
        val overflow = (json.opt("overflow_threshold") as? Number)?.toInt()
        if (low == null || overflow == null || low !in 0..100 || overflow !in 0..100 || low >= overflow) {
            return errorResponse(400, "Thresholds must be 0-100 with low below overflow")
        }
        val saved = JSONObject().put("low_threshold", low).put("overflow_threshold", overflow)
            .put("leak_alerts", json.optBoolean("leak_alerts", true)).put("system_alerts", json.optBoolean("system_alerts", true))
        alertPreferences[deviceId] = saved
        return jsonResponse(200, JSONObject().put("message", "Saved alert preferences for $deviceId").put("alert_preferences", saved))
    }

    /** The alerts the last state, the latest readings and [preferences] raise. */
    private fun alerts(preferences: JSONObject): JSONArray {
        val alerts = JSONArray()
        val state = lastState ?: return alerts
        fun raise(code: String, severity: String, title: String, detail: String) = JSONObject()
            .put("code", code).put("severity", severity).put("title", title).put("detail", detail).put("device_id", deviceId)
            .also { alerts.put(it) }
        val latest = synchronized(readings) { readings.takeLast(dryRunReadings) }
        val levels = latest.map { it.optDouble("level_percent") }
        if (latest.size == dryRunReadings && latest.all { it.optBoolean("pump_on") } && levels.last() <= levels.first()) {
            val flatSteps = levels.zipWithNext().count { (before, after) -> after <= before }
            raise("dry_run", "danger", "Dry run", "Pump on for ${latest.size} readings; level ${levels.first()}% -> ${levels.last()}%")
                .put("confidence", 100 * flatSteps / (levels.size - 1))
        }
        val level = state.optDouble("level_percent")
        val low = preferences.optInt("low_threshold")
        val overflow = preferences.optInt("overflow_threshold")
        if (level < low) raise("low_threshold", "warning", "Low level", "Level $level% is below $low%")
        if (level > overflow) raise("overflow_threshold", "warning", "Overflow level", "Level $level% is above $overflow%")
        if (!state.optBoolean("sensor_ok", true) && preferences.optBoolean("system_alerts")) {
            raise("sensor_fault", if (state.optBoolean("pump_on")) "danger" else "warning", "Sensor fault", "The level sensor reports a fault")
        }
        return alerts
    }

    private fun relayMotor(action: String): StubResponse {
        if (action != "on" && action != "off") return errorResponse(404, "Not found")
        audit += JSONObject().put("username", username).put("action", action).put("at_ms", System.currentTimeMillis())
        val device = controller
        if (device != null && device.isRunning) {
            device.pumpOn = action == "on"
            record(device.stateJson())
            return jsonResponse(200, JSONObject().put("message", "Pump turned $action through the cloud"))
        }
        relayQueue += action
        return jsonResponse(202, JSONObject().put("message", "Pump $action command queued until the device reconnects"))
    }
}
