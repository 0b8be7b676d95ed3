/*
 * Returns the value of the first token query parameter, matched ignoring case; for
 * a?x=1&Token=ab=c it is ab=c, since each pair splits only at its first equals sign.
 */
package com.quamenix.iptv.util

fun extractTokenFromUrl(url: String): String? {
    val query = url.substringAfter("?", missingDelimiterValue = "")
    if (query.isBlank()) return null

    val params = query.split("&").mapNotNull {
        val parts = it.split("=", limit = 2)
        if (parts.size == 2) parts[0] to parts[1] else null
    }

    return params.firstOrNull { it.first.equals("token", ignoreCase = true) }?.second
}
