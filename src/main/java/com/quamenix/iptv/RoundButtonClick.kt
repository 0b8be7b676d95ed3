/*
 * Function object that forwards each call to the wrapped onClick callback.
 */
package com.quamenix.iptv

internal class RoundButtonClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() = onClick()
}
