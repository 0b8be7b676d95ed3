/*
 * A series groups its episodes as playable channels, with an optional poster.
 */
package com.quamenix.iptv.data

data class Series(val title: String, val poster: String?, val episodes: List<Channel>)
