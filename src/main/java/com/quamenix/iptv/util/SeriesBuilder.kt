/*
 * Groups channels into series by their group text, with blank groups under Unknown Series. Each
 * series takes the first non-blank logo as its poster, and the list is sorted by title ignoring
 * case.
 */
package com.quamenix.iptv.util

import com.quamenix.iptv.data.Channel
import com.quamenix.iptv.data.Series

fun buildSeriesList(channels: List<Channel>): List<Series> {
    if (channels.isEmpty()) return emptyList()
    val groups = channels.groupBy {
        if (it.group.isBlank()) "Unknown Series" else it.group
    }
    return groups.map { (seriesTitle, items) ->
        val firstLogo: String? = items.firstOrNull { !it.logo.isNullOrBlank() }?.logo
        Series(
            title = seriesTitle,
            poster = firstLogo,
            episodes = items
        )
    }.sortedBy { it.title.lowercase() }
}
