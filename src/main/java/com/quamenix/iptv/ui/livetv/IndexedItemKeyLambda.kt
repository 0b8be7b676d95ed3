/*
 * Turns a key function of index and item into a key lookup by index alone.
 */
package com.quamenix.iptv.ui.livetv

class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
