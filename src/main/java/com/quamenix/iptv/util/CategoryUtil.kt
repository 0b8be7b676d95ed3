/*
 * Maps a channel's group text to one of a fixed set of display categories, with Other for blank or
 * unmatched groups.
 */
package com.quamenix.iptv.util

import com.quamenix.iptv.data.Channel

fun categoryOf(c: Channel): String {
    val g = c.group.trim()
    if (g.isEmpty()) return "Other"

    // The first match wins, so order matters: a group "Kids Movies" becomes Kids, and "Sports
    // News" becomes Sports because news needs an exact match.
    return when {
        g.equals("bangla", ignoreCase = true) -> "Bangla"
        g.equals("indian bangla", ignoreCase = true) -> "Indian Bangla"
        g.equals("hindi", ignoreCase = true) -> "Hindi"
        g.contains("sport", ignoreCase = true) -> "Sports"
        g.equals("english", ignoreCase = true) -> "English"
        g.equals("us local", ignoreCase = true) -> "US Local"
        g.equals("news", ignoreCase = true) -> "News"
        g.contains("islam", ignoreCase = true) -> "Islamic"
        g.contains("pak", ignoreCase = true) -> "Pakistani"
        g.contains("kid", ignoreCase = true) -> "Kids"
        g.contains("movie", ignoreCase = true) -> "Movies"
        g.contains("music", ignoreCase = true) -> "Music"
        g.contains("nepal", ignoreCase = true) -> "Nepal"
        else -> "Other"
    }
}
