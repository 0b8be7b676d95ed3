/*
 * Maps a list index to its element's content type. An index outside the list throws.
 */
package com.quamenix.iptv.ui.series

internal class ItemTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
