package com.quamenix.iptv.ui.livetv

// Maps a list index to the key computed from the item at that index.
class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws, and the key sees only the item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
