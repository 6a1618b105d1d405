/*
 * Normalizes user-entered base URLs and decides whether an http address may carry cleartext
 * traffic on a local network. normalizeLocalUrl only delegates to normalizeConfiguredBaseUrl, and
 * nothing is cached.
 */
package com.bririra.app

import android.net.Uri

object LocalNetworkUrls {
  fun normalizeConfiguredBaseUrl(raw: String, defaultValue: String = ""): String {
    var value = raw.trim()
    // Blank input returns defaultValue as given, with no scheme or slash added.
    if (value.isBlank()) return defaultValue
    if (!value.startsWith("http://", ignoreCase = true) &&
      !value.startsWith("https://", ignoreCase = true)
    ) {
      value = "http://$value"
    }
    return if (value.endsWith('/')) value else "$value/"
  }

  fun normalizeLocalUrl(raw: String, defaultValue: String = ""): String {
    return normalizeConfiguredBaseUrl(raw, defaultValue)
  }

  fun isLocalCleartextHttpUrl(raw: String): Boolean {
    val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return false
    // Anything that is not plain http is accepted as is.
    if (!uri.scheme.equals("http", ignoreCase = true)) return true
    val host = uri.host?.trim()?.lowercase(java.util.Locale.US) ?: return false
    if (host == "localhost" || host == "127.0.0.1" || host == "::1") return true
    val ipv4 = host.split(".")
    // Plain http passes only for loopback names or a literal dotted IPv4 host, so any other
    // hostname returns false.
    if (ipv4.size != 4) return false
    val octets = ipv4.map { it.toIntOrNull() ?: return false }
    // Non-numeric or out-of-range parts reject the host before the range checks; for example, a
    // first octet of 172 with a second of 20 is accepted, while a second of 32 is not.
    if (octets.any { it !in 0..255 }) return false
    // Private and link-local IPv4 ranges.
    return octets[0] == 10 ||
      (octets[0] == 172 && octets[1] in 16..31) ||
      (octets[0] == 192 && octets[1] == 168) ||
      (octets[0] == 169 && octets[1] == 254)
  }
}
