/*
 * Streams a firmware image from a cloud download straight into a multipart POST to a device on the
 * local network, reporting progress as it goes. parseCloudFirmwareArtifact turns the cloud's
 * metadata reply into a FirmwareArtifact. openCloudBinaryConnection opens the authenticated GET
 * and retries once with a forced token after a 401 or 403. The caller passes that opener into
 * uploadFirmwareArtifactToLocalDevice, which copies the download between a multipart prefix and
 * suffix, reads the device's reply, and rewrites non-2xx outcomes into localized messages. Nothing
 * is kept between calls, and the upload disconnects both of its connections before returning.
 */
package com.bririra.app

import android.content.Context
import android.net.Uri
import android.util.Base64
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object FirmwareUpgradeTransfer {
    /**
     * Returns exactly one non-null side: the artifact, or an error message. When the body is blank
     * or not a JSON object, root is null, so null is what gets handed to parseFirmwareArtifact.
     */
    fun parseCloudFirmwareArtifact(
        response: FirmwareTransferResponse,
        cloudBaseUrl: String,
        missingArtifactMessage: String,
        defaultErrorMessage: String
    ): Pair<FirmwareArtifact?, String?> {
        val root = response.body.safeJsonObject()
        // The status is checked first, so a 2xx body that also carries an "error" field is still
        // parsed for its artifact. For a non-2xx reply the message comes from the JSON "error"
        // field if it is non-blank, then the response's own errorMessage, then the default.
        if (response.code !in 200..299) {
            val errorMessage = root?.optString("error")?.takeIf { it.isNotBlank() }
                ?: response.errorMessage
                ?: defaultErrorMessage
            return Pair(null, errorMessage)
        }

        val artifact = FirmwareUpgradeSupport.parseFirmwareArtifact(root?.optJSONObject("artifact"), cloudBaseUrl)
        return if (artifact == null) Pair(null, missingArtifactMessage) else Pair(artifact, null)
    }

    /**
     * A blank token yields a made-up 401 with no network call. Any first result other than 401 or
     * 403 is returned as is, including code -1 from an exception.
     */
    fun openCloudBinaryConnection(
        endpoint: String,
        tokenProvider: () -> String,
        forceTokenProvider: () -> String,
        onAuthRejected: () -> Unit,
        authRequiredMessage: String,
        unreachableMessage: String
    ): FirmwareBinaryConnectionResult {
        val accessToken = tokenProvider()
        if (accessToken.isBlank()) {
            return FirmwareBinaryConnectionResult(
                connection = null,
                code = 401,
                errorMessage = authRequiredMessage
            )
        }

        var firstAttempt = openBinaryConnection(
            endpoint = endpoint,
            headers = bearerAuthHeader(accessToken),
            unreachableMessage = unreachableMessage
        )
        if (firstAttempt.code != 401 && firstAttempt.code != 403) {
            return firstAttempt
        }

        // onAuthRejected runs before forceTokenProvider, so the caller can drop its cached token
        // before a fresh one is requested. If the forced token is blank, the original 401/403
        // result is returned. Otherwise the second attempt's result is final, with no further
        // retry.
        onAuthRejected()
        val retryAccessToken = forceTokenProvider()
        if (retryAccessToken.isBlank()) {
            return firstAttempt
        }

        return openBinaryConnection(
            endpoint = endpoint,
            headers = bearerAuthHeader(retryAccessToken),
            unreachableMessage = unreachableMessage
        )
    }

    /**
     * Progress runs 5 (preparing), 15 (downloading), 20 (uploading), 20–90 while copying, then 95
     * (installing). Codes returned: 400 for no download URL, 401 for no credentials, 0 for a
     * refused cleartext URL, the cloud code when the download cannot open, -1 for any exception,
     * otherwise the device's own status.
     */
    fun uploadFirmwareArtifactToLocalDevice(
        context: Context,
        artifact: FirmwareArtifact,
        localUrl: String,
        username: String,
        password: String,
        sessionCookie: String = "",
        cloudConnectionOpener: (String) -> FirmwareBinaryConnectionResult,
        progressCallback: ((Int?, String) -> Unit)? = null
    ): FirmwareTransferResponse {
        progressCallback?.invoke(
            5,
            context.getString(R.string.local_firmware_upgrade_progress_preparing)
        )
        if (artifact.downloadUrl.isBlank()) {
            return FirmwareTransferResponse(
                code = 400,
                body = null,
                errorMessage = context.getString(R.string.local_firmware_upgrade_missing_artifact)
            )
        }
        // The request needs either both username and password, or a session cookie. For example, a
        // username with a blank password and an empty cookie returns 401.
        if (username.isBlank() || password.isBlank()) {
            if (sessionCookie.isBlank()) {
                return FirmwareTransferResponse(
                    code = 401,
                    body = null,
                    errorMessage = context.getString(R.string.local_firmware_upgrade_auth_required)
                )
            }
        }

        val localEndpoint = buildEndpointUrl(localUrl, "firmware")
        // Plain http passes only when LocalNetworkUrls accepts the endpoint, while https passes
        // unchecked. Code 0 sets this refusal apart from HTTP statuses and from -1.
        if (localEndpoint.startsWith("http://", ignoreCase = true) &&
            !LocalNetworkUrls.isLocalCleartextHttpUrl(localEndpoint)
        ) {
            return FirmwareTransferResponse(
                code = 0,
                body = null,
                errorMessage = context.getString(R.string.cleartext_http_local_only)
            )
        }

        // The cloud download is opened only after every local check, so a request the device side
        // would refuse never starts a download.
        val cloudConnection = cloudConnectionOpener(artifact.downloadUrl)
        progressCallback?.invoke(
            15,
            context.getString(R.string.local_firmware_upgrade_progress_downloading)
        )
        val downloadConnection = cloudConnection.connection
        // With no connection, the cloud's code and message are wrapped, e.g. "HTTP 404 - not
        // found", or the unreachable label when the code is -1.
        if (downloadConnection == null) {
            return FirmwareTransferResponse(
                code = cloudConnection.code,
                body = null,
                errorMessage = context.getString(
                    R.string.local_firmware_upgrade_cloud_download_failed,
                    describeFirmwareUpgradeFailure(
                        context,
                        cloudConnection.code,
                        cloudConnection.errorMessage
                    )
                )
            )
        }

        var localConnection: HttpURLConnection? = null
        try {
            progressCallback?.invoke(
                20,
                context.getString(R.string.local_firmware_upgrade_progress_uploading)
            )
            // The timestamp makes the boundary differ between uploads. The boundary is not checked
            // against the firmware bytes.
            val boundary = "----BririRaBoundary${System.currentTimeMillis()}"
            // Quotes are stripped so the filename cannot end the quoted filename parameter early.
            val filename = artifact.originalFilename.replace("\"", "")
            val uploadBodyPrefix = buildString {
                append("--").append(boundary).append("\r\n")
                append("Content-Disposition: form-data; name=\"firmware_file\"; filename=\"")
                    .append(filename)
                    .append("\"\r\n")
                append("Content-Type: ").append(artifact.contentType).append("\r\n\r\n")
            }.toByteArray(Charsets.UTF_8)
            val uploadBodySuffix = "\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8)
            // For example, a 150-byte prefix, a 1,000,000-byte image and a 40-byte suffix give
            // 1,000,190. The upper bound exists because setFixedLengthStreamingMode below takes an
            // Int. A failing size throws into the catch and returns -1.
            val uploadContentLength = uploadBodyPrefix.size.toLong() + artifact.sizeBytes + uploadBodySuffix.size.toLong()
            if (uploadContentLength <= 0L || uploadContentLength > Int.MAX_VALUE.toLong()) {
                throw IOException("Firmware upload size is invalid.")
            }

            // Redirects are off, so a 3xx from the device comes back as its own status and is not
            // followed.
            localConnection = (URL(localEndpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10000
                readTimeout = 300000
                instanceFollowRedirects = false
                useCaches = false
                doOutput = true
                setRequestProperty("User-Agent", "BririRaApp/2.0")
                setRequestProperty("Connection", "close")
                // Basic auth is added only when both parts are present. The cookie is added on its
                // own rule, so both can be sent together.
                if (username.isNotBlank() && password.isNotBlank()) {
                    for ((headerName, headerValue) in basicAuthHeader(username, password)) {
                        setRequestProperty(headerName, headerValue)
                    }
                }
                if (sessionCookie.isNotBlank()) {
                    setRequestProperty("Cookie", sessionCookie)
                }
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                if (artifact.md5.isNotBlank()) {
                    setRequestProperty("X-Firmware-MD5", artifact.md5)
                }
                if (artifact.versionLabel.isNotBlank()) {
                    setRequestProperty("X-Firmware-Version", artifact.versionLabel)
                }
                setRequestProperty("X-Firmware-Artifact-Id", artifact.id.toString())
                // In fixed-length mode HttpURLConnection fails if more bytes are written than
                // declared. That is why the declared length must be prefix + sizeBytes + suffix
                // exactly.
                if (artifact.sizeBytes > 0L) {
                    setFixedLengthStreamingMode(uploadContentLength.toInt())
                } else {
                    // The size is unknown, so the body length is too.
                    setChunkedStreamingMode(0)
                }
            }

            // Closing the output stream through use completes the request body before the response
            // is read.
            localConnection.outputStream.use { upload ->
                upload.write(uploadBodyPrefix)
                var bytesCopied = 0L
                var lastReportedProgress = -1
                var lastProgressUpdateAtMs = 0L
                // Stream the cloud download straight into the multipart body, throttling progress updates.
                downloadConnection.inputStream.use { cloudStream ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = cloudStream.read(buffer)
                        if (read < 0) {
                            break
                        }
                        upload.write(buffer, 0, read)
                        bytesCopied += read.toLong()
                        if (artifact.sizeBytes > 0L) {
                            // The value is computed in Long before toInt. For example, 500 of 1000
                            // bytes gives 20 + 35000/1000 = 55. coerceIn keeps it within 20..90
                            // even if more bytes arrive than declared.
                            val progress = (20 + (70 * bytesCopied) / artifact.sizeBytes)
                                .toInt()
                                .coerceIn(20, 90)
                            val now = System.currentTimeMillis()
                            // A report needs both a changed percent and at least 250 ms since the
                            // last one. Because lastProgressUpdateAtMs starts at 0, the first
                            // change always passes.
                            val shouldReport = progress != lastReportedProgress &&
                                now - lastProgressUpdateAtMs >= 250L
                            if (shouldReport) {
                                progressCallback?.invoke(
                                    progress,
                                    context.getString(R.string.local_firmware_upgrade_progress_uploading)
                                )
                                lastReportedProgress = progress
                                lastProgressUpdateAtMs = now
                            }
                        } else {
                            // When the size is unknown, every buffer read reports a null percent,
                            // with no throttling.
                            progressCallback?.invoke(
                                null,
                                context.getString(R.string.local_firmware_upgrade_progress_uploading)
                            )
                        }
                    }
                }
                // A short or long download throws before the suffix is written. The catch turns
                // that into code -1 with the byte counts in the message.
                if (artifact.sizeBytes > 0L && bytesCopied != artifact.sizeBytes) {
                    throw IOException(
                        context.getString(
                            R.string.local_firmware_upgrade_size_mismatch,
                            bytesCopied,
                            artifact.sizeBytes
                        )
                    )
                }
                upload.write(uploadBodySuffix)
                upload.flush()
            }
            progressCallback?.invoke(
                95,
                context.getString(R.string.local_firmware_upgrade_progress_installing)
            )

            // The device reply is read first, then any non-2xx status gets localized wording that
            // includes localUrl.
            return withFirmwareUploadContext(
                response = readTransferResponse(localConnection),
                context = context,
                localUrl = localUrl
            )
        } catch (exc: Exception) {
            // Any exception from URL parsing, writing or reading the reply lands here, so the
            // caller sees code -1, never a thrown exception.
            val reason = exc.message ?: context.getString(R.string.command_failed_generic)
            return FirmwareTransferResponse(
                code = -1,
                body = null,
                errorMessage = context.getString(
                    R.string.local_firmware_upgrade_local_upload_failed,
                    localUrl,
                    reason
                )
            )
        } finally {
            // This runs on every path out of the try, including the returns, so both the device
            // and the cloud connections are closed.
            localConnection?.disconnect()
            downloadConnection.disconnect()
        }
    }

    /**
     * Reading responseCode sends the request. On a 2xx the still-open connection is handed to the
     * caller, who must disconnect it. On other statuses it is disconnected here and only the code
     * and message are returned.
     */
    private fun openBinaryConnection(
        endpoint: String,
        headers: Map<String, String> = emptyMap(),
        unreachableMessage: String,
        connectTimeoutMs: Int = 10000,
        readTimeoutMs: Int = 300000
    ): FirmwareBinaryConnectionResult {
        return try {
            val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("User-Agent", "BririRaApp/2.0")
                headers.forEach { (headerName, headerValue) ->
                    setRequestProperty(headerName, headerValue)
                }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                val body = readResponseBody(connection, code)
                val root = body.safeJsonObject()
                // The message falls back in order: JSON "error", then JSON "message", then the
                // first 180 characters of the trimmed body, then "HTTP <code>".
                val errorMessage = root?.optString("error")?.takeIf { it.isNotBlank() }
                    ?: root?.optString("message")?.takeIf { it.isNotBlank() }
                    ?: body?.trim()?.take(180).orEmpty()
                            .ifBlank { "HTTP $code" }
                connection.disconnect()
                FirmwareBinaryConnectionResult(
                    connection = null,
                    code = code,
                    errorMessage = errorMessage
                )
            } else {
                FirmwareBinaryConnectionResult(
                    connection = connection,
                    code = code,
                    errorMessage = null
                )
            }
        } catch (exc: Exception) {
            // Exceptions such as a malformed URL or a refused connection become code -1. The
            // exception text is used, or the caller's unreachable message when it has none.
            FirmwareBinaryConnectionResult(
                connection = null,
                code = -1,
                errorMessage = exc.message ?: unreachableMessage
            )
        }
    }

    /**
     * A 2xx reply is returned untouched. Otherwise the code and body are kept through copy, and
     * only errorMessage is replaced.
     */
    private fun withFirmwareUploadContext(
        response: FirmwareTransferResponse,
        context: Context,
        localUrl: String
    ): FirmwareTransferResponse {
        if (response.code in 200..299) {
            return response
        }

        val reason = when (response.code) {
            401 -> context.getString(R.string.local_firmware_upgrade_auth_required)
            403 -> {
                val message = response.errorMessage.orEmpty()
                // A 403 whose text contains "upload disabled", in any letter case, gets its own
                // message. Any other 403 falls back to the generic HTTP wording.
                if (message.contains("upload disabled", ignoreCase = true)) {
                    context.getString(R.string.local_firmware_upgrade_upload_disabled)
                } else {
                    describeFirmwareUpgradeFailure(context, response.code, response.errorMessage)
                }
            }
            // A 404 or 405 is reported as the device not supporting firmware upload.
            404, 405 -> context.getString(R.string.local_firmware_upgrade_unsupported)
            else -> describeFirmwareUpgradeFailure(context, response.code, response.errorMessage)
        }

        return response.copy(
            errorMessage = context.getString(
                R.string.local_firmware_upgrade_local_upload_failed,
                localUrl,
                reason
            )
        )
    }

    /**
     * For example, code 500 with " disk full " gives "HTTP 500 - disk full". A code of 0 or -1
     * uses the unreachable label instead of "HTTP".
     */
    private fun describeFirmwareUpgradeFailure(
        context: Context,
        code: Int,
        message: String?
    ): String {
        val cleanMessage = message.orEmpty().trim()
        val status = if (code > 0) {
            "HTTP $code"
        } else {
            context.getString(R.string.status_unreachable)
        }
        return if (cleanMessage.isBlank()) {
            status
        } else {
            "$status - $cleanMessage"
        }
    }

    /**
     * errorMessage is filled even on 2xx replies: the JSON "error" field, else the first 180
     * characters of the trimmed body, else null.
     */
    private fun readTransferResponse(
        connection: HttpURLConnection
    ): FirmwareTransferResponse {
        val code = connection.responseCode
        val body = readResponseBody(connection, code)
        val root = body.safeJsonObject()
        return FirmwareTransferResponse(
            code = code,
            body = body,
            errorMessage = root?.optString("error")?.takeIf { it.isNotBlank() }
                ?: body?.trim()?.takeIf { it.isNotBlank() }?.take(180)
        )
    }

    private fun readResponseBody(connection: HttpURLConnection, code: Int): String? {
        // Non-2xx replies are read from errorStream, because HttpURLConnection's inputStream
        // throws for error statuses. errorStream may be null, which yields a null body.
        val stream = if (code in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        return stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
    }

    internal fun buildEndpointUrl(baseUrl: String, endpointPath: String): String {
        val builder = Uri.parse(baseUrl).buildUpon()
        builder.encodedQuery(null)
        builder.fragment(null)
        val basePath = Uri.parse(baseUrl).path.orEmpty().trim('/')
        val normalizedEndpoint = endpointPath.trim().trimStart('/').trimEnd('/')
        val joinedPath = listOf(basePath, normalizedEndpoint)
            .filter { it.isNotBlank() }
            .joinToString(separator = "/")
        builder.path(if (joinedPath.isBlank()) "/" else "/$joinedPath")
        return builder.build().toString()
    }

    private fun basicAuthHeader(username: String, password: String): Map<String, String> {
        val token = "$username:$password".toByteArray(Charsets.UTF_8)
        // NO_WRAP keeps the encoded credentials on one line, so no line break ends up inside the
        // header value.
        val encoded = Base64.encodeToString(token, Base64.NO_WRAP)
        return mapOf("Authorization" to "Basic $encoded")
    }

    private fun bearerAuthHeader(token: String): Map<String, String> {
        return mapOf("Authorization" to "Bearer $token")
    }

    /**
     * Returns null for null, blank text, or text the JSONObject constructor rejects, such as a
     * JSON array or plain text. Callers can then chain optString safely.
     */
    internal fun String?.safeJsonObject(): JSONObject? {
        return try {
            if (isNullOrBlank()) null else JSONObject(this)
        } catch (_: Exception) {
            null
        }
    }
}
