package com.bririra.app

/** A firmware build the cloud offers for a device and role. */
data class FirmwareArtifact(
    val id: Int,
    val deviceId: String,
    val originalFilename: String,
    val versionLabel: String,
    val md5: String,
    val sizeBytes: Long,
    val contentType: String,
    val downloadUrl: String,
    val role: String,
)

data class FirmwareTransferResponse(
    val code: Int,
    val body: String?,
    val errorMessage: String?,
)

data class FirmwareBinaryConnectionResult(
    val connection: java.net.HttpURLConnection?,
    val code: Int,
    val errorMessage: String?,
)
