/*
 * An available update, given as its version code and APK download address.
 */
package com.quamenix.iptv.data

data class UpdateInfo(
    val versionCode: Int,
    val apkUrl: String
)
