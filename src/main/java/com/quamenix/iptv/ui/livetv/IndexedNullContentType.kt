package com.quamenix.iptv.ui.livetv

// Default content type: reads the item at the index, yields no type.
class IndexedNullContentType(
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The item is discarded, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
