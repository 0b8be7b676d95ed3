/*
 * One playable stream with its name, stream address, group label and optional logo.
 */
package com.quamenix.iptv.data

data class Channel(val name: String, val url: String, val group: String, val logo: String?)
