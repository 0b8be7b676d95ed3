/*
 * Central list of fixed remote endpoints: the default playlist, the movie and series catalogs,
 * update information, and the login and logout APIs.
 */
package com.quamenix.iptv.config

object AppConfig {
    /**
     * SessionManager returns this address whenever no playlist URL is stored.
     */
    const val PLAYLIST_URL = "https://play.streamhub.example/playlist.php"
    const val MOVIES_URL_BASE = "https://play.streamhub.example/movies.php"
    const val SERIES_URL_BASE = "https://play.streamhub.example/series.php"
    const val UPDATE_INFO_URL = "https://update.streamhub.example/update-phone.json"
    const val FALLBACK_APK_URL = "https://update.streamhub.example/update-phone.json"
    const val LOGIN_API_URL = "https://login.streamhub.example/login_api.php"
    const val LOGOUT_API_URL = "https://logout.streamhub.example/logout_api.php"
}
