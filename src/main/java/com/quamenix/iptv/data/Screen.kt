/*
 * Closed set of app screens; only the account-issue screen carries a message to display.
 */
package com.quamenix.iptv.data

sealed class Screen {
    object Login : Screen()
    object Dashboard : Screen()
    object LiveTv : Screen()
    object Movies : Screen()
    object Series : Screen()
    data class AccountIssue(val message: String) : Screen()
}
