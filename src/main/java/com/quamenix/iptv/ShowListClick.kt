/*
 * Function object that forwards each call to the wrapped onShowList callback.
 */
package com.quamenix.iptv

internal class ShowListClick(
    private val onShowList: () -> Unit,
) : () -> Unit {
    override fun invoke() = onShowList()
}
