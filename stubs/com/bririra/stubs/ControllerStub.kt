// Stand-in for the water-tank controller on the local network (a device, not rebuilt here).
// Keeps its state in memory and answers from what it was sent. Endpoints (paths relative to its base URL):
//   POST login            form username=&password= -> 200 + Set-Cookie swt_session=…, or 401
//   GET  api/state        the controller's state (auth: swt_session cookie or HTTP Basic) -> JSON below
//   POST (root)           pump on  (auth as above); 409 when it is already on
//   POST off              pump off (auth as above); 409 when it is already off
//   GET  api/wifi/scan    (auth as above) -> {networks: [{ssid, rssi, security}]}: [wifiNetworks]
//   POST api/wifi         {ssid, password} (auth as above) -> {ok}; stores them, then reports ssid as wifi_ssid
//   POST firmware         multipart part firmware_file (auth as above), headers X-Firmware-MD5, X-Firmware-Version
//                         -> {ok, message}; MD5 matches the file: reports the new firmware_version; else 400 ok=false
// State JSON keys: device_id, role, firmware_version, level_percent, distance_cm, tank_capacity_liters,
//   pump_on, mode (auto|manual), sensor_ok, wifi_ssid, wifi_rssi, free_heap, slave_url (the slave controller's
//   address, on the master; a slave is a second ControllerStub with role "slave"),
//   source {monitored, level_percent, distance_cm, sensor_ok}
package com.bririra.stubs

import org.json.JSONObject
import java.util.Base64
import java.util.UUID

class ControllerStub(
    var username: String = "admin",
    var password: String = "admin",
    val deviceId: String = "SWT-1001",
    val role: String = "master",
) : StubServer() {
    @Volatile var firmwareVersion: String = "1.0.0"
    @Volatile var levelPercent: Double = 50.0
    @Volatile var tankHeightCm: Double = 120.0
    @Volatile var tankCapacityLiters: Int = 1000
    @Volatile var pumpOn: Boolean = false
    @Volatile var mode: String = "manual"
    @Volatile var sensorOk: Boolean = true
    @Volatile var wifiSsid: String = "HomeNet"
    @Volatile var wifiRssi: Int = -58
    @Volatile var wifiPassword: String = ""
    /** What a Wi-Fi scan finds: {ssid, rssi, security}. */
    @Volatile var wifiNetworks: List<JSONObject> = listOf(
        JSONObject().put("ssid", "HomeNet").put("rssi", -58).put("security", "WPA2"),
        JSONObject().put("ssid", "Garden").put("rssi", -77).put("security", "open"),
    )
    @Volatile var freeHeap: Long = 150_000L
    @Volatile var slaveUrl: String = ""
    @Volatile var sourceMonitored: Boolean = true
    @Volatile var sourceLevelPercent: Double = 80.0
    @Volatile var sourceSensorOk: Boolean = true
    private val sessions = java.util.Collections.synchronizedSet(mutableSetOf<String>())

    fun stateJson(): JSONObject = JSONObject()
        .put("device_id", deviceId)
        .put("role", role)
        .put("firmware_version", firmwareVersion)
        .put("level_percent", levelPercent)
        .put("distance_cm", tankHeightCm * (100.0 - levelPercent) / 100.0)
        .put("tank_capacity_liters", tankCapacityLiters)
        .put("pump_on", pumpOn)
        .put("mode", mode)
        .put("sensor_ok", sensorOk)
        .put("wifi_ssid", wifiSsid)
        .put("wifi_rssi", wifiRssi)
        .put("free_heap", freeHeap)
        .put("slave_url", slaveUrl)
        .put(
            "source",
            JSONObject()
                .put("monitored", sourceMonitored)
                .put("level_percent", sourceLevelPercent)
                .put("distance_cm", tankHeightCm * (100.0 - sourceLevelPercent) / 100.0)
                .put("sensor_ok", sourceSensorOk)
        )

    /** Basic auth with the current credentials, or a session cookie this stand-in issued. */
    fun isAuthorized(request: StubRequest): Boolean {
        val basic = request.header("Authorization").removePrefix("Basic ").trim()
        if (basic.isNotEmpty()) {
            val decoded = runCatching { String(Base64.getDecoder().decode(basic), Charsets.UTF_8) }.getOrDefault("")
            if (decoded == "$username:$password") return true
        }
        val cookie = request.header("Cookie").split(';').map { it.trim() }
            .firstOrNull { it.startsWith("swt_session=") }?.substringAfter('=').orEmpty()
        return cookie.isNotEmpty() && cookie in sessions
    }

    override fun handle(request: StubRequest): StubResponse {
        if (request.method == "POST" && request.path == "login") {
            val form = request.form()
            if (form["username"] != username || form["password"] != password) {
                return errorResponse(401, "Invalid username or password")
            }
            val session = UUID.randomUUID().toString()
            sessions += session
            return jsonResponse(200, JSONObject().put("ok", true), mapOf("Set-Cookie" to "swt_session=$session; Path=/"))
        }
        if (!isAuthorized(request)) {
            return errorResponse(401, "Authentication required")
        }
        return when {
            request.method == "GET" && request.path == "api/state" -> jsonResponse(200, stateJson())
            request.method == "POST" && request.path == "firmware" -> installFirmware(request)
            request.method == "POST" && (request.path == "" || request.path == "off") -> switchPump(request.path == "")
            request.method == "GET" && request.path == "api/wifi/scan" ->
                jsonResponse(200, JSONObject().put("networks", org.json.JSONArray(wifiNetworks)))
            request.method == "POST" && request.path == "api/wifi" -> {
                val json = request.json()?.takeIf { it.optString("ssid").isNotBlank() }
                    ?: return errorResponse(400, "Missing ssid")
                wifiSsid = json.optString("ssid")
                wifiPassword = json.optString("password")
                jsonResponse(200, JSONObject().put("ok", true))
            }
            else -> errorResponse(404, "Not found")
        }
    }

    fun switchPump(on: Boolean): StubResponse {
        if (pumpOn == on) {
            return errorResponse(409, if (on) "Pump is already on" else "Pump is already off")
        }
        pumpOn = on
        return jsonResponse(200, JSONObject().put("ok", true).put("message", if (on) "Pump started" else "Pump stopped"))
    }

    /** Takes the multipart part firmware_file; installs it when its MD5 is the one in X-Firmware-MD5. */
    private fun installFirmware(request: StubRequest): StubResponse {
        val boundary = request.header("Content-Type").substringAfter("boundary=", "").trim('"')
        val part = String(request.body, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.contains("name=\"firmware_file\"") }
            ?: return jsonResponse(400, JSONObject().put("ok", false).put("message", "Missing firmware_file"))
        val file = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val md5 = java.security.MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) }
        if (!md5.equals(request.header("X-Firmware-MD5"), ignoreCase = true)) {
            return jsonResponse(400, JSONObject().put("ok", false).put("message", "Firmware MD5 mismatch: received $md5"))
        }
        firmwareVersion = request.header("X-Firmware-Version").ifBlank { firmwareVersion }
        return jsonResponse(200, JSONObject().put("ok", true).put("message", "Firmware $firmwareVersion installed (${file.size} bytes)"))
    }
}
