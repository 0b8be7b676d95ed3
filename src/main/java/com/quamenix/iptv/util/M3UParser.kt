/*
 * Parses M3U text into channels, pairing the title, group and logo from each #EXTINF line with the
 * next non-comment line as the stream URL.
 */
package com.quamenix.iptv.util

import com.quamenix.iptv.data.Channel

fun parseM3U(content: String): List<Channel> {
    val out = mutableListOf<Channel>()
    var lastTitle: String? = null
    var lastGroup: String? = null
    var lastLogo: String? = null

    content.lineSequence().forEach { raw ->
        val line = raw.trim()
        if (line.startsWith("#EXTINF", ignoreCase = true)) {
            // For #EXTINF:-1 group-title="News",BBC the title is the text after the last quote,
            // then after its comma: BBC.
            lastTitle = line.substringAfterLast("\"").substringAfter(",").trim()
            val attrs = line.substringAfter(":", "").substringBeforeLast(",", "")

            Regex("([\\w-]+)=\"([^\"]*)\"").findAll(attrs).forEach { m ->
                when (m.groupValues[1].lowercase()) {
                    "group-title" -> lastGroup = m.groupValues[2]
                    "tvg-logo", "logo" -> lastLogo = m.groupValues[2]
                }
            }
        } else if (!line.startsWith("#") && line.isNotEmpty()) {
            out.add(
                Channel(
                    name = lastTitle ?: line,
                    url = line,
                    group = lastGroup ?: "Other",
                    logo = lastLogo
                )
            )
            // Cleared after each URL; a URL without a preceding #EXTINF is named by its own text
            // and grouped as Other.
            lastTitle = null
            lastGroup = null
            lastLogo = null
        }
    }
    return out
}
