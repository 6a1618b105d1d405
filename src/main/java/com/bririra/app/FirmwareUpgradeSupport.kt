/*
 * Parses cloud firmware descriptors from JSON and compares firmware version strings.
 * parseFirmwareArtifact validates the payload, fills in defaults and resolves the download link
 * against the cloud base URL. Version checks first pass through normalizeFirmwareVersionTag, which
 * strips a leading v. compareFirmwareVersions then compares the runs of digits as numbers, and the
 * downgrade check builds on it. The object holds no state, so calls can come in any order.
 */
package com.bririra.app

import org.json.JSONObject

object FirmwareUpgradeSupport {
  fun parseFirmwareArtifact(payload: JSONObject?, cloudBaseUrl: String): FirmwareArtifact? {
    if (payload == null) return null
    val downloadUrl = payload.optString("download_url").orEmpty().trim()
    val id = payload.optInt("id", 0)
    // An artifact needs a positive id and a non-blank download URL; otherwise the result is null,
    // as it is for a null payload.
    if (id <= 0 || downloadUrl.isBlank()) return null
    return FirmwareArtifact(
      id = id,
      deviceId = payload.optString("device_id").orEmpty().trim(),
      originalFilename = payload.optString("original_filename").orEmpty().ifBlank { "firmware.bin" },
      versionLabel = payload.optString("version_label").orEmpty().trim(),
      md5 = payload.optString("md5").orEmpty().trim(),
      sizeBytes = payload.optLong("size_bytes").coerceAtLeast(0L),
      contentType = payload.optString("content_type").orEmpty().ifBlank { "application/octet-stream" },
      downloadUrl = resolveCloudArtifactDownloadUrl(cloudBaseUrl, downloadUrl),
      role = normalizeFirmwareRole(payload.optString("role")),
    )
  }

  /**
   * Any value other than slave after trimming and lowercasing, including null or blank, maps to
   * master.
   */
  fun normalizeFirmwareRole(value: String?): String {
    val role = (value ?: "").trim().lowercase(java.util.Locale.US)
    return if (role == "slave") "slave" else "master"
  }

  fun isSameFirmwareVersion(currentVersion: String?, targetVersion: String?): Boolean {
    val current = normalizeFirmwareVersionTag(currentVersion)
    val target = normalizeFirmwareVersionTag(targetVersion)
    // Blank versions never match, so two missing versions are not reported as the same.
    return current.isNotBlank() && current == target
  }

  fun isFirmwareDowngrade(currentVersion: String?, targetVersion: String?): Boolean {
    return compareFirmwareVersions(currentVersion, targetVersion) > 0
  }

  fun isAlreadyCurrentFirmwareMessage(message: String?): Boolean {
    val normalized = (message ?: "").trim().lowercase(java.util.Locale.US)
    if (normalized.isBlank()) return false
    // These are case-insensitive substring checks, and the downgrade-blocked case counts only when
    // all three phrases appear.
    return normalized.contains("already installed") ||
      normalized.contains("already up to date") ||
      (
        normalized.contains("downgrade blocked") &&
          normalized.contains("current version") &&
          normalized.contains("newer than selected")
        )
  }

  fun compareFirmwareVersions(currentVersion: String?, targetVersion: String?): Int {
    val currentParts = extractFirmwareVersionNumbers(currentVersion)
    val targetParts = extractFirmwareVersionNumbers(targetVersion)
    if (currentParts.isNotEmpty() && targetParts.isNotEmpty()) {
      val maxSize = maxOf(currentParts.size, targetParts.size)
      // The shorter list is padded with zeros, so 1.2 equals 1.2.0, while 1.10 against 1.9 gives a
      // positive result because parts compare as numbers, not text.
      for (index in 0 until maxSize) {
        val currentPart = currentParts.getOrElse(index) { 0L }
        val targetPart = targetParts.getOrElse(index) { 0L }
        if (currentPart != targetPart) {
          return currentPart.compareTo(targetPart)
        }
      }
      return 0
    }
    // If either side has no digits, the versions count as equal, so isFirmwareDowngrade reports
    // false.
    return 0
  }

  fun normalizeFirmwareVersionTag(value: String?): String {
    val normalized = (value ?: "").trim().lowercase(java.util.Locale.US)
    if (normalized.isBlank()) return ""
    // A leading v is dropped only before a digit or a dot, so V1.2 becomes 1.2 but vendor stays
    // unchanged.
    return if (
      normalized.length > 1 &&
      normalized.first() == 'v' &&
      (normalized[1].isDigit() || normalized[1] == '.')
    ) {
      normalized.drop(1)
    } else {
      normalized
    }
  }

  private fun extractFirmwareVersionNumbers(value: String?): List<Long> {
    return Regex("""\d+""")
      .findAll(normalizeFirmwareVersionTag(value))
      .mapNotNull { match -> match.value.toLongOrNull() }
      .toList()
  }

  private fun resolveCloudArtifactDownloadUrl(cloudBaseUrl: String, downloadUrl: String): String {
    // An absolute link is kept, a link starting with a slash replaces the base path, and a plain
    // relative path resolves under it; if URL construction throws, the raw link is returned.
    return runCatching { java.net.URL(java.net.URL(cloudBaseUrl), downloadUrl).toString() }
      .getOrElse { downloadUrl }
  }
}
